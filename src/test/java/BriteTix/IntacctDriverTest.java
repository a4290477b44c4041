package BriteTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class IntacctDriverTest {
    static final String URL = "jdbc:sageintacct:URL=http://127.0.0.1:8089/ia/xml/xmlgw.phtml;CompanyID=c";

    @Test
    void driverManagerFindsTheDriverAndConnectsWithoutSending() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "u", "p")) {
            Session settings = connection.unwrap(JdbcConnection.class).getSettings();
            assertEquals("u", settings.get("User"));
            assertEquals("c", settings.get("companyid"));
            assertEquals("SageIntacct", settings.get("Schema"));
            assertFalse(connection.isClosed());
        }
    }

    @Test
    void propertyInfoAnswersFromTheTable() {
        Properties info = new Properties();
        info.setProperty("schema", "SageIntacctRest");
        DriverPropertyInfo[] properties = new IntacctDriver().getPropertyInfo(URL, info);
        DriverPropertyInfo schema = find(properties, "Schema");
        assertEquals("SageIntacctRest", schema.value);
        assertArrayEquals(new String[] {"SageIntacct", "SageIntacctRest"}, schema.choices);
        assertEquals("60", find(properties, "Timeout").value);
        assertEquals("c", find(properties, "CompanyID").value);
        assertTrue(find(properties, "CompanyID").required);
    }

    @Test
    void aMissingRequiredPropertyIsNamed() {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:sageintacct:URL=http://127.0.0.1:8089/ia/xml/xmlgw.phtml", "u", "p"));
        assertTrue(e.getMessage().contains("CompanyID"), e.getMessage());
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "u", null));
        assertTrue(e.getMessage().contains("Password"), e.getMessage());
    }

    private static DriverPropertyInfo find(DriverPropertyInfo[] properties, String name) {
        return Arrays.stream(properties).filter(p -> p.name.equals(name)).findFirst().orElseThrow();
    }
}
