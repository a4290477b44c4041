package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import org.junit.jupiter.api.Test;

/** The rules SELECT rests on: FilterBuilder's query text and filter XML, and the planner's pushdown decisions. */
class FilterBuilderTest {
    private static FieldMap vendorColumns() {
        FieldMap columns = new FieldMap();
        for (Object[] c : new Object[][] {{"VENDORID", Types.VARCHAR}, {"STATUS", Types.VARCHAR}, {"CREDITLIMIT", Types.DECIMAL},
                                           {"WHENCREATED", Types.TIMESTAMP}}) {
            ColumnDef column = new ColumnDef((String) c[0], (Integer) c[1], 0);
            column.setAttribute("other:internalname", (String) c[0]);
            columns.add(column);
        }
        return columns;
    }

    private static FilterBuilder builder(String where, boolean sqlMode) throws DataException {
        ParsedQuery query = SqlParser.parse("SELECT VENDORID FROM VENDOR WHERE " + where + " ORDER BY VENDORID DESC");
        FilterBuilder builder = new FilterBuilder(query.getSource(), vendorColumns(), StatementType.SELECT);
        builder.setObjectName("VENDOR");
        builder.setSqlMode(sqlMode);
        builder.initCriteria();
        return builder;
    }

    @Test
    void queryTextPerOperator() throws DataException {
        assertEquals("VENDORID = 'V1'", builder("VENDORID = 'V1'", true).getCriteria().trim());
        assertEquals("CREDITLIMIT &gt;= '10'", builder("CREDITLIMIT >= 10", true).getCriteria().trim());
        assertTrue(builder("VENDORID <> 'V1'", true).getCriteria().contains("VENDORID != 'V1'"));
        assertTrue(builder("VENDORID IN ('a', 'b')", true).getCriteria().contains("VENDORID IN ('a','b')"));
        assertTrue(builder("VENDORID IS NULL", true).getCriteria().contains("VENDORID is null"));
        assertTrue(builder("NOT VENDORID LIKE 'A%'", true).getCriteria().contains("VENDORID not like 'A%'"));
        assertTrue(builder("STATUS = 'active'", true).getCriteria().contains("STATUS = 'T'"));
        assertTrue(builder("WHENCREATED > '2024-01-31 10:00:00'", true).getCriteria().contains("WHENCREATED &gt; '01/31/2024"));
        // a quote (or backslash) in a value stays part of it, escaped by a backslash as the query text reads it
        assertEquals("(VENDORID = 'a' or (CREDITLIMIT &lt; '5' and VENDORID = 'O\\&apos;B\\\\'))",
            builder("VENDORID = 'a' OR (CREDITLIMIT < 5 AND VENDORID = 'O''B\\')", true).getCriteria().trim());
        assertTrue(builder("VENDORID IN ('a''', 'b')", true).getCriteria().contains("VENDORID IN ('a\\&apos;','b')"));
        // a NOT whose comparison can't be sent is left out whole
        assertEquals("CREDITLIMIT &lt; '5'", builder("NOT (VENDORID = STATUS) AND CREDITLIMIT < 5", true).getCriteria().trim());
    }

    @Test
    void filterXmlPerOperator() throws DataException {
        String xml = builder("VENDORID = 'V1' AND CREDITLIMIT < 5 AND NOT VENDORID LIKE 'A%' AND VENDORID IN ('a', 'b')", false).getCriteria();
        for (String part : new String[] {"<and>", "<equalto>", "<field>VENDORID</field>", "<value>V1</value>", "<lessthan>",
                                         "<notlike>", "<in>", "<value>a</value>", "<value>b</value>"}) {
            assertTrue(xml.contains(part), part + " in " + xml);
        }
        assertTrue(builder("VENDORID IS NOT NULL", false).getCriteria().contains("<isnotnull>"));
        assertEquals("[VENDORID,desc]", builder("VENDORID = 'V1'", false).getSortList().toString());
    }

    @Test
    void plannerPushesPlainComparisonsAndKeepsTheRest() throws Exception {
        ConnectionSettings settings = new ConnectionSettings(new java.util.TreeMap<>());
        settings.putColumns("VENDOR", vendorColumns());
        IntacctQueryFilter planner = new IntacctQueryFilter();
        planner.setConnection(settings);
        assertEquals(SupportLevel.Complete, plan(planner, settings, "SELECT VENDORID FROM VENDOR WHERE VENDORID = 'a' ORDER BY VENDORID"));
        assertEquals(SupportLevel.Partial, plan(planner, settings, "SELECT VENDORID FROM VENDOR GROUP BY VENDORID"));
        assertEquals(SupportLevel.Partial, plan(planner, settings, "SELECT VENDORID FROM VENDOR ORDER BY VENDORID", "UseLegacy"));
    }

    private static SupportLevel plan(IntacctQueryFilter planner, ConnectionSettings settings, String sql, String... legacy) throws Exception {
        ConnectionSettings used = legacy.length == 0 ? settings : new ConnectionSettings(new java.util.TreeMap<>(java.util.Map.of("UseLegacy", "true")));
        used.putColumns("VENDOR", vendorColumns());
        planner.setConnection(used);
        return planner.evaluateQuery(new QueryRequest(used, new TableSelect(new SourceTable(SqlParser.parse(sql).getSource()), 1))).getSupportLevel();
    }
}
