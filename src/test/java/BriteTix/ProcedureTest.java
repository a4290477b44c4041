package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ProcedureFunctions;

/** The stored procedures (EXEC / {call}) and the connection's user preferences, through the driver against the stand-in. */
class ProcedureTest {
    @Test
    void companyPreferencesOfAnApplication() throws Exception {
        try (Connection c = StandIn.connect("")) {
            ResultSet rs = c.createStatement().executeQuery("EXEC CompanyPreferences @Application = 'GEN'");
            assertEquals(List.of("ACCOUNTINGMETHOD", "FIRSTMONTH", "BASECURRENCY"), column(rs, "PREFERENCE"));
            CallableStatement call = c.prepareCall("{call CompanyPreferences(?)}");
            call.setString(1, "AP");
            rs = call.executeQuery();
            assertTrue(rs.next());
            assertEquals("DEFAULTTERM", rs.getString("PREFERENCE"));
            assertEquals("N30", rs.getString("VALUE"));
            assertEquals("AP", rs.getString("APPLICATION"));
        }
    }

    @Test
    void updateAttachmentKeepsDataAndFiles(@TempDir Path dir) throws Exception {
        String data = Base64.getEncoder().encodeToString("first attachment".getBytes(StandardCharsets.UTF_8));
        Path file = dir.resolve("scan.bin");
        Files.write(file, new byte[] {(byte) 0xff, 0, 'P', 'D', 'F'});
        try (Connection c = StandIn.connect("UseLegacy=true")) {
            CallableStatement call = c.prepareCall("EXEC UpdateAttachment @SupDocId = ?, @AttachmentName = ?, @AttachmentType = 'txt', @AttachmentData = ?");
            call.setString(1, "SD-101");
            call.setString(2, "note");
            call.setString(3, data);
            call.execute();
            call = c.prepareCall("{call UpdateAttachment(?, ?, ?, ?, ?, ?, ?, ?)}");
            for (int i = 1; i <= 8; i++) {
                call.setString(i, null);
            }
            call.setString(1, "SD-101");
            call.setString(5, "scan");
            call.setString(6, "pdf");
            call.setString(8, file.toString());
            call.execute();
            ResultSet rs = c.createStatement().executeQuery("SELECT ATTACHMENTNAME, ATTACHMENTDATA FROM SUPDOC WHERE SUPDOCID = 'SD-101'");
            assertEquals(List.of("note", "scan"), column(rs, "ATTACHMENTNAME"));
            rs = c.createStatement().executeQuery("SELECT ATTACHMENTNAME, ATTACHMENTDATA FROM SUPDOC WHERE SUPDOCID = 'SD-101'");
            assertEquals(List.of(data, Base64.getEncoder().encodeToString(Files.readAllBytes(file))), column(rs, "ATTACHMENTDATA"));

            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().execute(
                "EXEC UpdateAttachment @SupDocId = 'SD-101', @AttachmentName = 'x', @FileLocation = '" + dir.resolve("missing.pdf") + "'"));
            assertTrue(e.getMessage().contains("missing.pdf") && e.getMessage().contains("no such file"), e.getMessage());
        }
        try (Connection c = StandIn.connect("Readonly=true")) {
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().execute(
                "EXEC UpdateAttachment @SupDocId = 'SD-101', @AttachmentName = 'y', @FileLocation = '" + file + "'"));
            assertTrue(e.getMessage().contains("read-only"), e.getMessage());
        }
    }

    @Test
    void getKeysOfAnObject() throws Exception {
        assertEquals(List.of("1000", "1200", "2000", "3000", "4000", "6100", "6900"), StandIn.query("", "EXEC GET_KEYS @Object = 'GLACCOUNT'"));
    }

    @Test
    void relationshipUpdateSetsTheRelatedColumn() throws Exception {
        try (Connection c = StandIn.connect("")) {
            CallableStatement call = c.prepareCall("{call UpdateRelationship(?, ?, ?, ?, ?)}");
            call.setString(1, "PROJECT");
            call.setString(2, "P-101");
            call.setString(3, "PROJECTID");
            call.setString(4, "CUSTOMERID");
            call.setString(5, "C204");
            ResultSet rs = call.executeQuery();
            assertEquals(List.of("Success"), column(rs, "Success"));
        }
        assertEquals(List.of("C204"), StandIn.query("", "SELECT CUSTOMERID FROM PROJECT WHERE PROJECTID = 'P-101'"));
    }

    @Test
    void userPreferencesAreReadOncePerConnectionBeforeTheFirstRequest() throws Exception {
        try (Connection c = StandIn.connect("")) {
            ConnectionSettings settings = ((JdbcConnection) c).getSettings();
            int before = ProcedureFunctions.userFormattingReads();
            assertEquals(null, settings.get("DateFormat"));
            c.createStatement().executeQuery("SELECT VENDORID FROM VENDOR").close();
            assertEquals("dd/mm/yyyy", settings.get("DateFormat"));
            assertEquals("en_GB", settings.get("Locale"));
            c.createStatement().executeQuery("EXEC GET_KEYS @Object = 'VENDOR'").close();
            assertEquals(before + 1, ProcedureFunctions.userFormattingReads());
        }
    }

    @Test
    void proceduresAreListedWithTheirParameters() throws Exception {
        try (Connection c = StandIn.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("CompanyPreferences", "UpdateAttachment", "GET_KEYS", "UpdateRelationship"),
                column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME"));
            ResultSet rs = md.getProcedures(null, null, "get\\_%");
            assertTrue(rs.next());
            assertEquals("Parameters: Object", rs.getString("REMARKS"));
            assertEquals(DatabaseMetaData.procedureReturnsResult, rs.getShort("PROCEDURE_TYPE"));
            rs = md.getProcedureColumns(null, null, "UpdateRelationship", "Relationship%");
            assertTrue(rs.next());
            assertEquals("RelationshipColumn", rs.getString("COLUMN_NAME"));
            assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
            assertEquals(4, rs.getInt("ORDINAL_POSITION"));
            assertTrue(rs.next());
            assertEquals("RelationshipValue", rs.getString("COLUMN_NAME"));
            assertTrue(!rs.next());
            assertTrue(!md.getProcedures(null, "OtherSchema", "%").next());
        }
    }

    @Test
    void unknownProcedureOrParameterFails() throws Exception {
        try (Connection c = StandIn.connect("")) {
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().execute("EXEC NoSuchProcedure @A = 1"));
            assertTrue(e.getMessage().contains("NoSuchProcedure"), e.getMessage());
            e = assertThrows(SQLException.class, () -> c.createStatement().execute("EXEC GET_KEYS @Table = 'VENDOR'"));
            assertTrue(e.getMessage().contains("Table"), e.getMessage());
            e = assertThrows(SQLException.class, () -> c.createStatement().execute("{call GET_KEYS('VENDOR', 'x')}"));
            assertTrue(e.getMessage().contains("2"), e.getMessage());
        }
    }

    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new java.util.ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }
}
