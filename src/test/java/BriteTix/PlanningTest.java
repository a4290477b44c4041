package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import stubs.GatewayFunctions;

/** The planning of a SELECT: contradictory bounds, the clause analysis merged with the planner's, case rules. */
class PlanningTest {
    @Test
    void contradictoryWhereGivesNoRowsWithoutARequest() throws Exception {
        GatewayFunctions functions = StandIn.server().getFunctions();
        AtomicInteger requests = new AtomicInteger();
        GatewayFunctions.Function readByQuery = functions.get("readByQuery");
        GatewayFunctions.Function query = functions.get("query");
        try (Connection c = StandIn.connect("")) {
            assertEquals(3, StandIn.column(c.createStatement().executeQuery("SELECT RECORDNO FROM VENDOR WHERE RECORDNO < 4"), 1).size());
            functions.register("readByQuery", (f, s) -> { requests.incrementAndGet(); return readByQuery.run(f, s); });
            functions.register("query", (f, s) -> { requests.incrementAndGet(); return query.run(f, s); });
            ResultSet rs = c.createStatement().executeQuery("SELECT RECORDNO, NAME FROM VENDOR WHERE RECORDNO > 5 AND RECORDNO < 3");
            assertEquals(2, rs.getMetaData().getColumnCount());
            assertFalse(rs.next());
            rs = c.createStatement().executeQuery("SELECT COUNT(*) AS N FROM VENDOR WHERE RECORDNO = 2 AND RECORDNO IS NULL");
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
            assertEquals(0, requests.get());
            assertEquals(List.of("2"), StandIn.column(c.createStatement().executeQuery("SELECT RECORDNO FROM VENDOR WHERE RECORDNO >= 2 AND RECORDNO <= 2"), 1));
            assertEquals(1, requests.get());
        } finally {
            functions.register("readByQuery", readByQuery);
            functions.register("query", query);
        }
    }
}
