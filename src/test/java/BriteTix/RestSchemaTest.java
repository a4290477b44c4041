package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Schema=SageIntacctRest through the driver against the stand-in's REST side. */
class RestSchemaTest {
    private static final String REST = "Schema=SageIntacctRest";

    @Test
    void tablesAndColumnsFromTheObjectsAndModels() throws Exception {
        try (Connection c = StandIn.connect(REST)) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = md.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
                }
            }
            assertTrue(tables.containsAll(List.of("vendor:TABLE", "customer:TABLE", "account:TABLE", "customercontact:TABLE")), tables.toString());
            Map<String, String> columns = columns(md, "customer");
            assertEquals(Types.TIMESTAMP + " audit.createdDateTime", columns.get("auditCreatedDateTime"));
            assertEquals(Types.VARCHAR + " term.id", columns.get("term_Id"));
            assertEquals(Types.DECIMAL + " creditlimit", columns.get("creditlimit"));
            assertEquals(Types.BOOLEAN + " onhold", columns.get("onhold"));
            assertEquals(Types.DATE + " last_invoicedate", columns.get("last_invoicedate"));
            // fields TxnFieldRules excludes: Account's normalBalance and requireDimensions.*, Vendor's audit.*
            Map<String, String> account = columns(md, "account");
            assertTrue(account.containsKey("title"));
            assertFalse(account.containsKey("normalBalance") || account.containsKey("requireDimensionsDepartment"));
            assertFalse(columns(md, "vendor").containsKey("auditCreatedDateTime"));
        }
    }

    @Test
    void dimensionRefsOfTheCompanysDimensionsOnly() throws Exception {
        try (Connection c = StandIn.connect(REST)) {
            Map<String, String> columns = columns(c.getMetaData(), "glentry");
            assertTrue(columns.containsKey("dimensionsLocation_Id") && !columns.containsKey("dimensionsClass_Id"), columns.toString());
        }
    }

    private static Map<String, String> columns(DatabaseMetaData md, String table) throws SQLException {
        Map<String, String> columns = new HashMap<>();
        try (ResultSet rs = md.getColumns(null, null, table, "%")) {
            while (rs.next()) {
                columns.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE") + " " + rs.getString("REMARKS"));
            }
        }
        return columns;
    }

    @Test
    void selectSendsWhereOrderByAndLimitAndReadsEveryPage() throws Exception {
        String paged = REST + ";PageSize=2";
        assertEquals(List.of("V100", "V101", "V102", "V103", "V104", "V105", "V106"), StandIn.query(paged, "SELECT id FROM vendor"));
        assertEquals(List.of("V101"), StandIn.query(paged, "SELECT id FROM vendor WHERE id = 'v101'"));
        assertEquals(List.of("V102", "V106"), StandIn.query(paged, "SELECT id FROM vendor WHERE status <> 'active'"));
        assertEquals(List.of("V102", "V106"), StandIn.query(paged, "SELECT id FROM vendor WHERE creditlimit < 5000"));
        assertEquals(List.of("V100", "V102", "V106"), StandIn.query(paged, "SELECT id FROM vendor WHERE creditlimit <= 5000"));
        assertEquals(List.of("V101", "V105"), StandIn.query(paged, "SELECT id FROM vendor WHERE creditlimit > 8000"));
        assertEquals(List.of("V101", "V104", "V105"), StandIn.query(paged, "SELECT id FROM vendor WHERE creditlimit >= 8000"));
        assertEquals(List.of("V100", "V103"), StandIn.query(paged, "SELECT id FROM vendor WHERE id IN ('V100', 'V103')"));
        assertEquals(List.of("C200", "C201", "C202"), StandIn.query(paged,
            "SELECT id FROM customer WHERE id NOT IN ('C203', 'C204', 'C205') AND auditCreatedDateTime < '2023-06-01 00:00:00'"));
        assertEquals(List.of("V105", "V104", "V103"), StandIn.query(paged,
            "SELECT id FROM vendor WHERE (status = 'active' AND creditlimit >= 5000) OR id IN ('V102', 'V103') ORDER BY name DESC LIMIT 3"));
        assertEquals(List.of("6"), StandIn.query(paged, "SELECT COUNT(*) FROM customer"));
    }

    @Test
    void getByKeyWithDetailAggregates() throws Exception {
        try (Connection c = StandIn.connect(REST + ";IncludeDetailAggregate=true");
             ResultSet rs = c.createStatement().executeQuery("SELECT * FROM customer WHERE key = '12'")) {
            assertTrue(rs.next());
            assertEquals("Pinecrest School District", rs.getString("name"));
            assertEquals("N60", rs.getString("term_Id"));
            assertEquals("2023-03-05 08:20:00.0", rs.getTimestamp("auditCreatedDateTime").toString());
            String contacts = rs.getString("ListAggregate_Contacts");
            assertTrue(contacts.startsWith("[{") && contacts.contains("\"Ana Ortiz\"") && contacts.contains("\"Ben Hale\"")
                && !contacts.contains("Cleo"), contacts);
            assertFalse(rs.next());
        }
    }

    @Test
    void insertAndUpdateChangeTheStoreAndARefusedRowFails() throws Exception {
        try (Connection c = StandIn.connect(REST); Statement s = c.createStatement()) {
            assertEquals(2, s.executeUpdate("INSERT INTO customer (id, name, creditlimit, onhold) VALUES ('C810', 'Rest One', 100.5, true), ('C811', 'Rest Two', NULL, false)"));
            assertEquals(2, s.executeUpdate("UPDATE customer SET custtype = 'Rest', creditlimit = 42 WHERE id IN ('C810', 'C811')"));
            assertEquals(List.of("C810 42 true", "C811 42 false"), rows(s, "SELECT id, creditlimit, onhold FROM customer WHERE custtype = 'Rest' ORDER BY id"));
            SQLException e = assertThrows(SQLException.class,
                () -> s.executeUpdate("INSERT INTO customer (id, name) VALUES ('C812', 'Rest Three'), ('C810', 'Again')"));
            assertTrue(e.getMessage().contains("1 of 2 rows were refused: Another Customer with id C810 already exists"), e.getMessage());
            assertEquals(List.of("C812 Rest Three"), rows(s, "SELECT id, name FROM customer WHERE id = 'C812'"));
        }
    }

    @Test
    void deleteOneKeyAndSeveral() throws Exception {
        try (Connection c = StandIn.connect(REST); Statement s = c.createStatement()) {
            s.executeUpdate("INSERT INTO account (id, title) VALUES ('9810', 'Rest A'), ('9811', 'Rest B'), ('9812', 'Rest C')");
            List<String> keys = StandIn.query(REST, "SELECT key FROM account WHERE id >= '9810'");
            assertEquals(1, s.executeUpdate("DELETE FROM account WHERE id = '9810'"));
            assertEquals(2, s.executeUpdate("DELETE FROM account WHERE id IN ('9811', '9812')"));
            assertEquals(List.of(), rows(s, "SELECT id FROM account WHERE id >= '9810'"));
            assertTrue(StandIn.query("", "GETDELETED FROM GLACCOUNT").containsAll(keys), keys.toString());
        }
    }

    @Test
    void wrongLoginGivesTheServiceError() {
        SQLException e = assertThrows(SQLException.class, () -> {
            try (Connection c = DriverManager.getConnection(StandIn.url(REST), "demo_user", "wrong")) {
                c.createStatement().executeQuery("SELECT id FROM vendor");
            }
        });
        assertTrue(e.getMessage().contains("Sign-in information is incorrect"), e.getMessage());
    }

    private static List<String> rows(Statement s, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(' ').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
