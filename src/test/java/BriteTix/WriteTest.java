package BriteTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.IntacctStandIn;

/** INSERT, UPDATE, DELETE and batches on the XML gateway, through the driver against a stand-in of their own. */
class WriteTest {
    private static IntacctStandIn server;

    @BeforeAll
    static void start() throws Exception {
        server = IntacctStandIn.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Connection connect(String extra) throws Exception {
        return DriverManager.getConnection("jdbc:sageintacct:URL=" + server.getUrl()
            + ";CompanyID=DEMO-CO;SenderID=demo_sender;SenderPassword=sender-pass-1" + (extra.isEmpty() ? "" : ";" + extra),
            "demo_user", "demo-pass-1");
    }

    private static List<String> query(String sql) throws Exception {
        try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery(sql)) {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        }
    }

    @Test
    void insertThenSelect() throws Exception {
        try (Connection c = connect("")) {
            assertEquals(1, c.createStatement().executeUpdate("INSERT INTO VENDOR (VENDORID, NAME) VALUES ('W100', 'Acme')"));
        }
        assertEquals(List.of("Acme"), query("SELECT NAME FROM VENDOR WHERE VENDORID = 'W100'"));
    }

    @Test
    void updateByKeyAndBySelectedRows() throws Exception {
        try (Connection c = connect("")) {
            Statement st = c.createStatement();
            st.executeUpdate("INSERT INTO VENDOR (VENDORID, NAME, TERMNAME) VALUES ('W200', 'Up one', 'N10'), ('W201', 'Up two', 'N10')");
            String recordNo = query("SELECT RECORDNO FROM VENDOR WHERE VENDORID = 'W200'").get(0);
            assertEquals(1, st.executeUpdate("UPDATE VENDOR SET NAME = 'Acme 2' WHERE RECORDNO = " + recordNo));
            assertEquals(List.of("Acme 2"), query("SELECT NAME FROM VENDOR WHERE VENDORID = 'W200'"));
            assertEquals(2, st.executeUpdate("UPDATE VENDOR SET CREDITLIMIT = 77 WHERE TERMNAME = 'N10'"));
            assertEquals(List.of("77", "77"), query("SELECT CREDITLIMIT FROM VENDOR WHERE VENDORID IN ('W200', 'W201')"));
        }
    }

    @Test
    void deleteByKeyAndByIdList() throws Exception {
        try (Connection c = connect("")) {
            Statement st = c.createStatement();
            st.executeUpdate("INSERT INTO VENDOR (VENDORID, NAME) VALUES ('W300', 'Del one'), ('W301', 'Del two'), ('W302', 'Del three')");
            String recordNo = query("SELECT RECORDNO FROM VENDOR WHERE VENDORID = 'W300'").get(0);
            assertEquals(1, st.executeUpdate("DELETE FROM VENDOR WHERE RECORDNO = " + recordNo));
            assertEquals(2, st.executeUpdate("DELETE FROM VENDOR WHERE VENDORID IN ('W301', 'W302')"));
            assertEquals(List.of(), query("SELECT VENDORID FROM VENDOR WHERE VENDORID LIKE 'W30%'"));
        }
    }

    @Test
    void batchGoesInOneRequestAndAllOrNoneKeepsNone() throws Exception {
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("INSERT INTO VENDOR (VENDORID, NAME) VALUES (?, ?)")) {
            for (String id : new String[] {"W400", "W401", "W402"}) {
                ps.setString(1, id);
                ps.setString(2, "Batch " + id);
                ps.addBatch();
            }
            assertEquals(3, java.util.Arrays.stream(ps.executeBatch()).sum());
        }
        assertEquals(List.of("W400", "W401", "W402"), query("SELECT VENDORID FROM VENDOR WHERE VENDORID LIKE 'W40%'"));
        try (Connection c = connect("AllOrNone=true"); PreparedStatement ps = c.prepareStatement("INSERT INTO VENDOR (VENDORID, NAME) VALUES (?, ?)")) {
            for (String id : new String[] {"W500", "W501", "W502"}) {
                ps.setString(1, id);
                ps.setString(2, id.equals("W501") ? null : "Batch " + id);
                ps.addBatch();
            }
            assertThrows(SQLException.class, ps::executeBatch);
        }
        assertEquals(List.of(), query("SELECT VENDORID FROM VENDOR WHERE VENDORID LIKE 'W50%'"));
    }

    @Test
    void batchWithoutAllOrNoneCountsEachRow() throws Exception {
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("INSERT INTO VENDOR (VENDORID, NAME) VALUES (?, ?)")) {
            for (String id : new String[] {"W700", "W701", "W702"}) {
                ps.setString(1, id);
                ps.setString(2, id.equals("W701") ? null : "Batch " + id);
                ps.addBatch();
            }
            BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
            assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED, 1}, e.getUpdateCounts());
            assertTrue(e.getMessage().contains("Required field NAME of VENDOR is missing"), e.getMessage());
        }
        assertEquals(List.of("W700", "W702"), query("SELECT VENDORID FROM VENDOR WHERE VENDORID LIKE 'W70%'"));
    }

    @Test
    void refusedWrites() throws Exception {
        try (Connection c = connect("")) {
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO VENDOR (VENDORID) VALUES ('W600')"));
            assertTrue(e.getMessage().contains("Required field NAME of VENDOR is missing"), e.getMessage());
            e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM EXCHANGERATE WHERE RECORDNO = 1"));
            assertTrue(e.getMessage().contains("read-only"), e.getMessage());
        }
    }

    @Test
    void legacyDocumentUpdateSelectsTheKeysOfItsWhere() throws Exception {
        try (Connection c = connect("UseLegacy=true")) {
            assertEquals(1, c.createStatement().executeUpdate("UPDATE SODOCUMENT SET REFERENCENO = 'PO-100' WHERE REFERENCENO = 'PO-11'"));
        }
        assertEquals(List.of("Sales Invoice-SO0002"), query("SELECT DOCID FROM SODOCUMENT WHERE REFERENCENO = 'PO-100'"));
    }

    @Test
    void tempTableRowsGoAsInvoiceLinesAndGroupMembers() throws Exception {
        try (Connection c = connect("UseLegacy=true;IncludeDetailAggregate=true"); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO ARINVOICEITEM#TEMP (ACCOUNTNO, AMOUNT) VALUES ('4000', 12.5)");
            st.executeUpdate("INSERT INTO ARINVOICEITEM#TEMP (ACCOUNTNO, AMOUNT) VALUES ('6100', 7.25)");
            assertEquals(List.of("6100"), StandIn.column(st.executeQuery("SELECT ACCOUNTNO FROM ARINVOICEITEM#TEMP WHERE AMOUNT < 10"), 1));
            assertEquals(1, st.executeUpdate("INSERT INTO ARINVOICE (CUSTOMERID, WHENCREATED, BILLTO, ItemAggregate) VALUES ('C200', '2024-03-01', 'Smith & Sons', 'ARINVOICEITEM#TEMP')"));
            String lines = StandIn.column(st.executeQuery("SELECT RECORDNO, ItemAggregate FROM ARINVOICE WHERE CUSTOMERID = 'C200'"), 2).get(1);
            assertTrue(lines.contains("<AMOUNT>12.5</AMOUNT>") && lines.contains("<ACCOUNTNO>6100</ACCOUNTNO>"), lines);
        }
        try (Connection c = connect("IncludeDetailAggregate=true"); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO ACCTRANGE_ItemList#TEMP (RANGEFROM, RANGETO) VALUES ('4000', '4999')");
            st.executeUpdate("INSERT INTO GLACCTGRP (NAME, MEMBERTYPE, ItemAggregate) VALUES ('REVENUE', 'Accounts', 'ACCTRANGE_ItemList#TEMP')");
            String lines = StandIn.column(st.executeQuery("SELECT NAME, ItemAggregate FROM GLACCTGRP WHERE NAME = 'REVENUE'"), 2).get(0);
            assertTrue(lines.contains("<RANGEFROM>4000</RANGEFROM>") && lines.contains("<RANGETO>4999</RANGETO>"), lines);
        }
    }

    @Test
    void documentsByDocIdAuditedDeletesAndObjectsWithoutRecordNo() throws Exception {
        try (Connection c = connect("UseLegacy=true"); Statement st = c.createStatement()) {
            assertEquals(1, st.executeUpdate("DELETE FROM SODOCUMENT WHERE DOCID = 'Sales Order-SO0001'"));
            String recordNo = query("SELECT RECORDNO FROM VENDOR WHERE VENDORID = 'V106'").get(0);
            assertEquals(1, st.executeUpdate("DELETE FROM VENDOR WHERE VENDORID = 'V106'"));
            assertTrue(StandIn.column(st.executeQuery("GETDELETED FROM VENDOR"), 1).contains(recordNo));
            for (String table : new String[] {"PODOCUMENT", "INVDOCUMENT", "SORECURDOCUMENT"}) {
                assertEquals(1, StandIn.column(st.executeQuery("SELECT DOCID FROM " + table), 1).size());
            }
        }
        try (Connection c = connect("")) {
            assertEquals(1, c.createStatement().executeUpdate("INSERT INTO APPLICATION (NAME) VALUES ('Inventory')"));
        }
    }

    @Test
    void salesDocumentWithLinesAndItsSubtotals() throws Exception {
        try (Connection c = connect("UseLegacy=true")) {
            assertEquals(1, c.createStatement().executeUpdate("INSERT INTO SODOCUMENT (DOCPARID, CUSTVENDID, WHENCREATED, REFERENCENO, ItemAggregate) "
                + "VALUES ('Sales Order', 'C200', '2024-03-01', 'PO-77', '<sotransitem><itemid>I1</itemid><quantity>2</quantity><unit>Each</unit>"
                + "<price>10.50</price></sotransitem><sotransitem><itemid>I2</itemid><quantity>1</quantity><price>4</price></sotransitem>')"));
            try (ResultSet rs = c.createStatement().executeQuery("SELECT DOCID, TOTAL, WHENCREATED FROM SODOCUMENT WHERE REFERENCENO = 'PO-77'")) {
                assertTrue(rs.next());
                assertEquals(25, rs.getInt("TOTAL"));
                assertEquals("2024-03-01", rs.getDate("WHENCREATED").toString());
                String docId = rs.getString("DOCID");
                try (ResultSet st = c.createStatement().executeQuery("SELECT DESCRIPTION, TOTAL FROM SODOCUMENTSUBTOTALS WHERE DOCHDRID = '" + docId + "'")) {
                    assertTrue(st.next());
                    assertEquals("Subtotal", st.getString(1));
                    assertEquals(25, st.getInt(2));
                }
                ConnectionSettings settings = ((JdbcConnection) c).getSettings();
                Row filters = new Row();
                filters.set("DOCHDRID", docId);
                String lines = new QueryBuilder(new BriteTix.Connection(settings, null), settings).buildQuery("SODOCUMENT", filters, true, "DOCHDRID");
                assertTrue(lines.startsWith("<SODOCUMENTENTRY_ItemList>") && lines.contains("<ITEMID>I1</ITEMID>") && lines.contains("<ITEMID>I2</ITEMID>")
                    && lines.contains("<TOTAL>21.00</TOTAL>"), lines);
            }
            // each row of a multi-row INSERT is a document of its own
            assertEquals(2, c.createStatement().executeUpdate("INSERT INTO SODOCUMENT (DOCPARID, CUSTVENDID, WHENCREATED, REFERENCENO) "
                + "VALUES ('Sales Order', 'C200', '2024-03-02', 'PO-78'), ('Sales Order', 'C200', '2024-03-03', 'PO-79')"));
            assertEquals(List.of("PO-78", "PO-79"), query("SELECT REFERENCENO FROM SODOCUMENT WHERE REFERENCENO IN ('PO-78', 'PO-79') ORDER BY REFERENCENO"));
            // a time value goes in the request's date-time form
            c.createStatement().executeUpdate("INSERT INTO SODOCUMENT (DOCPARID, CUSTVENDID, WHENCREATED, REFERENCENO, MESSAGE) "
                + "VALUES ('Sales Order', 'C200', '2024-03-04', 'PO-80', {t '2024-03-04 10:20:30'})");
            assertEquals(List.of("2024-03-04T10:20:30"), query("SELECT MESSAGE FROM SODOCUMENT WHERE REFERENCENO = 'PO-80'"));
        }
    }
}
