package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

/** SELECT on the XML gateway, through the driver against the stand-in. */
class SelectTest {
    @Test
    void selectAllAndSelectedColumns() throws Exception {
        try (Connection c = StandIn.connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM VENDOR")) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(12, md.getColumnCount());
            assertEquals("VENDORID", md.getColumnName(2));
            assertEquals(Types.DECIMAL, md.getColumnType(7));
            assertTrue(rs.next());
            assertEquals("V100", rs.getString("vendorid"));
            assertEquals(5000, rs.getInt("CREDITLIMIT"));
        }
        assertEquals(List.of("Acme Supplies", "Blue Harbor Logistics", "Cedar Office Furniture", "Delta Print & Copy",
            "Evergreen Utilities", "Fjord Software AS", "acme east branch"), StandIn.query("", "SELECT NAME, VENDORID FROM VENDOR"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"UseLegacy=true", "UseLegacy=false"})
    void whereIsPushedWithEachOperator(String mode) throws Exception {
        assertEquals(List.of("V101"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE VENDORID = 'V101'"));
        assertEquals(List.of("V101", "V105"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT > 8000"));
        assertEquals(List.of("V101", "V104", "V105"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT >= 8000"));
        assertEquals(List.of("V102", "V106"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT < 5000"));
        assertEquals(List.of("V100", "V102", "V106"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT <= 5000"));
        assertEquals(List.of("V101", "V104", "V105"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE TERMNAME <> 'N30'"));
        assertEquals(List.of("V101", "V104"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE NAME LIKE '%i%s' AND VENDORID IN ('V101', 'V104', 'V106')"));
        assertEquals(List.of("V103"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT IS NULL"));
        assertEquals(List.of("V102", "V103", "V106"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE NOT (STATUS = 'active' AND ONETIME = false)"));
        assertEquals(List.of("V100", "V105"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE (VENDORID = 'V100' OR VENDORID = 'V105') AND TERMNAME IS NOT NULL"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"UseLegacy=true", "UseLegacy=false"})
    void orderByAndLimit(String mode) throws Exception {
        assertEquals(List.of("V104", "V101", "V105"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT >= 8000 ORDER BY CREDITLIMIT ASC"));
        assertEquals(List.of("V105", "V104"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR ORDER BY TOTALDUE DESC LIMIT 2"));
        assertEquals(List.of("V105", "V103"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR ORDER BY CREDITLIMIT LIMIT 2 OFFSET 5"));
        assertEquals(List.of("V104", "V103"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR ORDER BY VENDORID DESC LIMIT 2 OFFSET 2"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"UseLegacy=true;Pagesize=2", "UseLegacy=false;Pagesize=3", "UseLegacy=false;Pagesize=2;ReturnFormatAsXML=false"})
    void aResultLargerThanAPageArrivesWhole(String mode) throws Exception {
        assertEquals(List.of("V100", "V101", "V102", "V103", "V104", "V105", "V106"), StandIn.query(mode, "SELECT VENDORID FROM VENDOR"));
    }

    @Test
    void theJsonAnswerIsRead() throws Exception {
        try (Connection c = StandIn.connect("ReturnFormatAsXML=false");
             ResultSet rs = c.createStatement().executeQuery("SELECT VENDORID, TERMNAME, CREDITLIMIT FROM VENDOR WHERE VENDORID IN ('V103', 'V104')")) {
            assertTrue(rs.next());
            assertEquals("V103", rs.getString(1));
            assertEquals(null, rs.getString(2));
            assertTrue(rs.next());
            assertEquals(new java.math.BigDecimal("8000.00"), rs.getBigDecimal(3));
        }
    }

    @Test
    void preparedStatementParametersAreValues() throws Exception {
        try (Connection c = StandIn.connect("");
             PreparedStatement p = c.prepareStatement("SELECT VENDORID FROM VENDOR WHERE VENDORID = ? OR NAME LIKE ?")) {
            p.setString(1, "V101");
            p.setString(2, "%Utilities");
            try (ResultSet rs = p.executeQuery()) {
                assertEquals(List.of("V101", "V104"), StandIn.column(rs, 1));
            }
            p.setString(1, "x' OR '1'='1");
            p.setString(2, "none");
            try (ResultSet rs = p.executeQuery()) {
                assertEquals(List.of(), StandIn.column(rs, 1));
            }
        }
    }

    @Test
    void aQuoteStaysPartOfTheValueInTheLegacyQueryText() throws Exception {
        assertEquals(List.of(), StandIn.query("UseLegacy=true", "SELECT VENDORID FROM VENDOR WHERE NAME = 'Delta''s'"));
        assertEquals(List.of("V100"), StandIn.query("UseLegacy=true", "SELECT VENDORID FROM VENDOR WHERE NAME IN ('x''y', 'Acme Supplies')"));
        try (Connection c = StandIn.connect("UseLegacy=true"); PreparedStatement p = c.prepareStatement("SELECT VENDORID FROM VENDOR WHERE NAME = ?")) {
            p.setString(1, "nope' or CREDITLIMIT > '40");
            assertEquals(List.of(), StandIn.column(p.executeQuery(), 1));
        }
    }

    @Test
    void serviceErrorsReachTheCaller() throws Exception {
        String url = StandIn.url("");
        SQLException login = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url, "demo_user", "wrong").createStatement().executeQuery("SELECT * FROM VENDOR"));
        assertTrue(login.getMessage().contains("password"), login.getMessage());
        SQLException table = assertThrows(SQLException.class, () -> StandIn.query("", "SELECT * FROM NOSUCHTABLE"));
        assertTrue(table.getMessage().contains("NOSUCHTABLE"), table.getMessage());
    }
}
