package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JsonCodecTest {

    static JsonSource source(Map<String, String> map) {
        return new JsonSource() {
            public String[] getKeys() {
                return map.keySet().toArray(new String[0]);
            }

            public String getValue(String key) {
                return map.get(key);
            }
        };
    }

    @Test
    void flatMapRoundTripsThroughJson() throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("say \"hi\"", "back\\slash/\ttab\nline\u0001\u00e9\ud83d\ude00");
        map.put("amount", "12.50");
        map.put("active", "true");
        map.put("gone", null);
        map.put("empty", "");
        JsonCodec codec = new JsonCodec();
        String json = codec.toJson(source(map));
        assertEquals(-1, json.indexOf('\n'));
        assertTrue(json.contains("\\u0001"), json);
        assertEquals(Arrays.asList("say \"hi\"", map.get("say \"hi\""), "amount", "12.50", "active", "true",
            "empty", ""), codec.parse(json));

        // typed JSON values come back as their text; the reused parser starts afresh
        assertEquals(Arrays.asList("n", "-1.5e3", "b", "false", "z", "null", "u", "\u00e9\ud83d\ude00"),
            codec.parse("{ \"n\" : -1.5e3, \"b\":false,\"z\":null, \"u\":\"\\u00E9\\ud83d\\ude00\" }"));
        // each element of an array is a value of its own under the key
        assertEquals(Arrays.asList("k", "a", "k", "b"), codec.parse("{\"k\":[\"a\",\"b\"]}"));
    }

    @Test
    void nothingToWriteGivesNull() throws Exception {
        JsonCodec codec = new JsonCodec();
        assertNull(codec.toJson(null));
        Map<String, String> map = new LinkedHashMap<>();
        map.put("a", null);
        assertNull(codec.toJson(source(map)));
        assertNull(codec.parse(""));
    }

    @Test
    void malformedJsonIsRejected() {
        JsonCodec codec = new JsonCodec();
        for (String bad : new String[] {"{\"a\":\"1\"", "{\"a\":\"x\\q\"}", "{\"a\":\"\\u12G4\"}", "{\"a\":01}",
            "{\"a\":1.}", "{\"a\":tru}", "{\"a\":1,}", "{\"a\":1} x", "{\"a\":\"tab\there\"}", "{a:1}", "[1 2]"}) {
            assertThrows(Exception.class, () -> codec.parse(bad), bad);
        }
    }

    @Test
    void parserEventsFollowItsSettings() {
        List<String> events = new ArrayList<>();
        JsonListener listener = new JsonListener() {
            public void onStartObject() { events.add("{"); }
            public void onEndObject() { events.add("}"); }
            public void onStartArray() { events.add("["); }
            public void onEndArray() { events.add("]"); }
            public void onName(String text) { events.add("name " + text); }
            public void onKey(String name) { events.add("key " + name); }
            public void onValue(String text) { events.add("value " + text); }
            public void onText(String text) { events.add("text " + text); }
            public void onValueEnd(String text) { events.add("end " + text); }
            public void onError(int code, String text) { events.add("error " + code); }
        };
        JsonParser parser = new JsonParser();
        parser.setListener(listener);
        parser.input("{\"k\\n\":[\"a\\\"b\",2]}");
        assertEquals(Arrays.asList("{", "name \"k\\n\"", "key \"k\\n\"", "[", "value \"a\\\"b\"", "text \"a\\\"b\"",
            "end \"a\\\"b\"", "value 2", "text 2", "end 2", "]", "}"), events);

        events.clear();
        parser.config("StringProcessingOptions=3");
        parser.config("CacheContent=false");
        parser.config("FireEventsOnBrackets=false");
        parser.reset();
        parser.input("{\"k\\n\":[\"a\\\"b\"]}");
        assertEquals(Arrays.asList("name \"k\\n\"", "key k\n", "value \"a\\\"b\"", "text a\"b", "end null"), events);

        events.clear();
        parser.input("[1,");
        assertEquals(Arrays.asList("value 1", "text 1", "end null", "error " + JsonParser.ERROR_UNEXPECTED_END), events);
    }
}
