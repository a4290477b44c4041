package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubs.GatewayFunctions;

/** The query-tree nodes and visitors of the planning step, through the statements that reach them. */
class QueryTreeTest {
    private static List<String> rows(String sql) throws Exception {
        return StandIn.rows("", sql, "|");
    }

    @Test
    void parenthesizedSelectsOfAUnion() throws Exception {
        assertEquals(rows("SELECT CITY FROM VENDOR WHERE RECORDNO <= 7 UNION SELECT CITY FROM CUSTOMER WHERE RECORDNO <= 15"),
            rows("(SELECT CITY FROM VENDOR WHERE RECORDNO <= 7) UNION ((SELECT CITY FROM CUSTOMER WHERE RECORDNO <= 15))"));
    }

    @Test
    void literalIsRequiredColumnHoldsForEveryRow() throws Exception {
        assertEquals(List.of("7"), rows("SELECT COUNT(*) FROM VENDOR WHERE 'x' IS NAME AND RECORDNO <= 7"));
        // CITY may be empty, so the comparison stays and a literal is never NULL
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM VENDOR WHERE 'x' IS CITY AND RECORDNO <= 7"));
    }

    @Test
    void columnsOfAJoinedPartBelongToItsAlias() throws Exception {
        try (Connection c = StandIn.connect("");
             ResultSet rs = c.createStatement().executeQuery("SELECT t.N, v.NAME FROM (SELECT NAME AS N, CITY FROM VENDOR) t JOIN VENDOR v ON t.CITY = v.CITY")) {
            assertEquals("t", rs.getMetaData().getTableName(1));
            assertEquals("v", rs.getMetaData().getTableName(2));
        }
    }

    @Test
    void outerWhereOnASubSelectsColumnsGoesToTheService() throws Exception {
        GatewayFunctions functions = StandIn.server().getFunctions();
        GatewayFunctions.Function query = functions.get("query");
        List<String> filters = new ArrayList<>();
        functions.register("query", (f, s) -> { filters.add(f.getTextContent()); return query.run(f, s); });
        try {
            assertEquals(List.of("Fjord Software AS"),
                rows("SELECT t.N FROM (SELECT NAME AS N, VENDORID AS ID, CITY FROM VENDOR WHERE CREDITLIMIT > 4000) t WHERE t.ID = 'V105' AND ASCII(t.N) = 70"));
        } finally {
            functions.register("query", query);
        }
        assertTrue(filters.get(0).contains("V105"), filters.toString());
    }

    @Test
    void textLiteralIsAConstantOfEveryRow() throws Exception {
        assertEquals(List.of("one|V100", "other|V101"), rows("SELECT CASE WHEN RECORDNO = 1 THEN 'one' ELSE 'other' END AS K, VENDORID FROM VENDOR WHERE RECORDNO <= 2 ORDER BY VENDORID"));
    }

    private static SupportInfo support(String sql) throws Exception {
        try (Connection c = StandIn.connect("")) {
            ConnectionSettings settings = ((JdbcConnection) c).getSettings();
            ChildNode statement = SqlParser.parse(sql).getSource();
            return PlanningStep.support(settings, new QueryRequest(settings, new TableSelect(new SourceTable(statement), 1)));
        }
    }

    @Test
    void walkLeavesAQueryOnTheDriversOwnTablesWhole() throws Exception {
        assertTrue(support("SELECT v.NAME FROM VENDOR v JOIN CUSTOMER c ON v.CITY = c.CITY").getPartialItems().containsKey(ClauseType.Join));
        SupportInfo own = support("SELECT v.NAME FROM VENDOR v JOIN sys_tables t ON v.NAME = t.NAME");
        assertEquals(SupportLevel.None, own.getLevel());
        assertTrue(own.getPartialItems().isEmpty());
    }
}
