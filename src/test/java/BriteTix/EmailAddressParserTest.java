package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class EmailAddressParserTest {
    @Test
    void splitsAHeaderIntoNamesAndAddressesAndJoinsThemBack() {
        String header = "\"A B\" <a@x.org>, c@y.org (C)";
        EmailAddressParser parser = new EmailAddressParser(header);
        assertTrue(parser.hasNext());
        assertEquals("A B", parser.name());
        assertEquals("a@x.org", parser.address());
        assertTrue(parser.hasNext());
        assertEquals("", parser.name());
        assertEquals("c@y.org (C)", parser.address());
        assertFalse(parser.hasNext());

        Vector addresses = new Vector();
        addresses.add(new EmailAddress("", "old@x.org", "", 1));
        addresses.add(new EmailAddress("Cc", "cc@x.org", "", 2));
        EmailAddressParser.addParsed(addresses, header, 1);
        assertEquals(header, EmailAddressParser.joinAddresses(addresses, 1));
        assertEquals("\"Cc\" <cc@x.org>", EmailAddressParser.joinAddresses(addresses, 2));
        assertEquals("", EmailAddressParser.joinAddresses(addresses, 3));
    }

    @Test
    void quotedCommasAndSemicolons() {
        Vector addresses = new Vector();
        EmailAddressParser.addParsed(addresses, "\"Doe, J\" <j@d.com>; x@y", 1);
        assertEquals(2, addresses.size());
        assertEquals("\"Doe, J\" <j@d.com>, x@y", EmailAddressParser.joinAddresses(addresses, 1));
    }
}
