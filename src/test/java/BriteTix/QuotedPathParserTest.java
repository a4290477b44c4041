package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class QuotedPathParserTest {
    @Test
    void quotedValuesLoseTheirQuotesAndPathsMatchUnderTheirContext() throws Exception {
        QuotedPathParser parser = new QuotedPathParser(null, 0, null);
        assertNull(parser.readToken("/json/a"), "nothing to match before startParse");

        assertArrayEquals(new boolean[] {false, true}, parser.startParse("'abc'", "/json"));
        assertEquals("abc", parser.extractText("##value"));
        assertNull(parser.extractText("other"));
        parser.startParse("\"", "/json");
        assertEquals("", parser.extractText("##value"), "a single quote character becomes empty");
        parser.startParse("42", "");
        assertEquals("42", parser.extractText("##value"));

        assertArrayEquals(new boolean[] {true, false}, parser.startParse("ia::result/*", "/json"));
        assertEquals(3, parser.tokenCount());
        assertTrue(parser.matchesAt("/json/ia::result/href", 1));
        assertFalse(parser.matchesAt("/json/ia::result/href", 2));
        assertFalse(parser.matchesAt("/json/IA::RESULT/href", 1), "paths match with case");
        assertEquals("href", parser.readToken("/json/ia::result/href"));
        assertNull(parser.extractText("/json/ia::result/href"));
        assertNull(parser.extractText("/json/other"));

        parser.reset(true);
        assertNull(parser.readToken("/json/ia::result/href"));
        assertEquals("$", parser.normalizeKey(" "));
        Hashtable<String, int[]> scopes = new Hashtable<>();
        int[] first = {2, 2};
        scopes.put("k", first);
        parser.registerName("k", scopes);
        parser.registerName("n", scopes);
        assertSame(first, scopes.get("k"));
        assertArrayEquals(new int[] {1, 1}, scopes.get("n"));
    }
}
