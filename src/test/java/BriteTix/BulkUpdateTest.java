package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubs.IntacctStandIn;

/** An UPDATE with Schema=SageIntacctRest whose SET values are expressions of the record's columns (BulkUpdateTask). */
class BulkUpdateTest {
    @Test
    void computedSetValuesComeFromEachRecord() throws Exception {
        IntacctStandIn server = IntacctStandIn.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:sageintacct:URL=" + server.getUrl() + ";Schema=SageIntacctRest", "demo_user", "demo-pass-1");
                Statement s = c.createStatement()) {
            assertEquals(3, s.executeUpdate("UPDATE customer SET creditlimit = GREATEST(creditlimit, 20000), custtype = CASE WHEN creditlimit < 20000 THEN 'Raised' ELSE custtype END WHERE status = 'active' AND id IN ('C200', 'C201', 'C202')"));
            assertEquals(0, s.executeUpdate("UPDATE customer SET creditlimit = ABS(creditlimit) WHERE id = 'none'"));
            assertEquals(1, s.executeUpdate("UPDATE customer SET creditlimit = creditlimit * 2 - 5000 WHERE id = 'C201'"));
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = s.executeQuery("SELECT id, creditlimit, custtype FROM customer WHERE id IN ('C200', 'C201', 'C202') ORDER BY id")) {
                while (rs.next()) {
                    rows.add(rs.getString(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString() + " " + rs.getString(3));
                }
            }
            assertEquals(List.of("C200 25000 Wholesale", "C201 35000 Raised", "C202 100000 Government"), rows);
        } finally {
            server.stop();
        }
    }
}
