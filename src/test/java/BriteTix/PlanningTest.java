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

    @Test
    void selectListAliasesInGroupByOrderByAndHavingOnAnAggregate() throws Exception {
        try (Connection c = StandIn.connect(""); ResultSet rs = c.createStatement().executeQuery(
            "SELECT STATUS AS S, COUNT(*) AS N FROM VENDOR WHERE RECORDNO <= 7 GROUP BY S ORDER BY S DESC")) {
            assertTrue(rs.next());
            assertEquals("inactive", rs.getString("S"));
            assertEquals(2, rs.getInt("N"));
            assertTrue(rs.next());
            assertEquals(5, rs.getInt("N"));
            assertFalse(rs.next());
        }
        assertEquals(List.of("N60", "Due on receipt", "N30"), StandIn.query("",
            "SELECT TERMNAME AS T, SUM(TOTALDUE) AS DUE FROM VENDOR WHERE RECORDNO <= 7 GROUP BY T HAVING SUM(TOTALDUE) > 500 ORDER BY DUE DESC"));
        // an alias that is also a column of the table names the column
        assertEquals(List.of("V106", "V100"), StandIn.query("", "SELECT VENDORID AS NAME FROM VENDOR ORDER BY NAME LIMIT 2"));
    }

    @Test
    void queryEngineModeDecidesTheCaseOfLocalComparisons() throws Exception {
        String sql = "SELECT COUNT(*) FROM VENDOR WHERE 'acme' = 'Acme' AND RECORDNO <= 7";
        assertEquals(List.of("7"), StandIn.query("", sql));
        assertEquals(List.of("0"), StandIn.query("QueryEngineMode=CaseSensitive", sql));
    }
}
