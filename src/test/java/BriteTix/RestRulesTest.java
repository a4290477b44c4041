package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import org.junit.jupiter.api.Test;

/** The rules under the REST schema: the JSON query body, the filterExpression, TxnFieldRules. */
class RestRulesTest {
    private static FieldMap columns() {
        FieldMap columns = new FieldMap();
        columns.add(column("key", Types.INTEGER, "key", "INTEGER"), column("name", Types.VARCHAR, "name", "VARCHAR"),
            column("auditCreated", Types.TIMESTAMP, "audit.createdDateTime", "VARCHAR"), column("onhold", Types.BOOLEAN, "onhold", "BOOLEAN"),
            column("credit", Types.DECIMAL, "credit", "NUMERIC"), column("due", Types.DATE, "due", "VARCHAR"));
        return columns;
    }

    private static ColumnDef column(String name, int type, String path, String jsonType) {
        ColumnDef column = new ColumnDef(name, type, 0);
        column.setAttribute("internalname", path);
        column.setAttribute("other:internalname", path);
        column.setAttribute("other:jsontype", jsonType);
        return column;
    }

    private static String body(String sql) throws DataException {
        ServerSideFilterBuilder filters = new ServerSideFilterBuilder(SqlParser.parse(sql).getSource(), columns());
        filters.analyze();
        return new QueryJsonBuilder.Builder().setFilters(filters.getServerFilters()).setFilterExpression(filters.getWhereBuilder())
            .setOrderByList(filters.getOrderByTerms()).setFieldMetadata(filters.getContext()).setColumns(filters.getPlainColumns())
            .setExtraFields(filters.getAggregateColumns()).setUseAllFields(filters.isWildcard()).build().buildJson("ar/customer", "3", "50");
    }

    @Test
    void operatorsValuesAndFilterExpressionInTheQueryBody() throws Exception {
        assertEquals("{\"object\":\"ar/customer\",\"fields\":[\"name\",\"audit.createdDateTime\"],\"filters\":["
            + "{\"$eq\":{\"name\":\"a\\\"b\"}},{\"$gte\":{\"credit\":10}},{\"$ne\":{\"onhold\":true}},"
            + "{\"$in\":{\"due\":[\"2024-01-02\",\"2024-02-03\"]}},{\"$notIn\":{\"key\":[1,2]}},"
            + "{\"$lt\":{\"audit.createdDateTime\":\"2024-01-01T08:00:00+0000\"}},{\"$gt\":{\"credit\":1}},{\"$lte\":{\"credit\":9}}],"
            + "\"filterExpression\":\"((((((1 or 2) and 3) and 4) and 5) and 6) and (7 or 8))\","
            + "\"filterParameters\":{\"caseSensitiveComparison\":false},\"orderBy\":[{\"credit\":\"desc\"},{\"name\":\"asc\"}],\"start\":3,\"size\":50}",
            body("SELECT name, auditCreated FROM t WHERE (name = 'a\"b' OR credit >= 10) AND onhold <> 'yes' AND due IN ('2024-01-02', '02/03/2024')"
                + " AND key NOT IN (1, 2) AND auditCreated < '2024-01-01T10:00:00+0200' AND (credit > 1 OR credit <= 9) ORDER BY credit DESC, name"));
        // one filter: no filterExpression; none: no filterParameters; * asks for every field
        assertEquals("{\"object\":\"ar/customer\",\"fields\":[\"key\"],\"filters\":[{\"$eq\":{\"key\":5}}],"
            + "\"filterParameters\":{\"caseSensitiveComparison\":false},\"start\":3,\"size\":50}", body("SELECT key FROM t WHERE key = 5"));
        assertEquals("{\"object\":\"ar/customer\",\"fields\":[\"key\",\"name\",\"audit.createdDateTime\",\"onhold\",\"credit\",\"due\"],"
            + "\"start\":3,\"size\":50}", body("SELECT * FROM t"));
        assertEquals("{\"object\":\"ar/customer\",\"fields\":[\"count:key\",\"sum:credit\"],\"start\":3,\"size\":50}",
            body("SELECT COUNT(*), SUM(credit) FROM t"));
    }

    @Test
    void conditionsTheQueryCannotTakeAreRefused() {
        assertThrows(DataException.class, () -> body("SELECT name FROM t WHERE name LIKE 'a%' OR key = 1"));
        assertThrows(DataException.class, () -> body("SELECT name FROM t WHERE NOT (key = 1)"));
        // one side of an OR the service can't take: the other alone would lose rows
        assertThrows(DataException.class, () -> body("SELECT name FROM t WHERE UPPER(name) = 'A' OR key = 1"));
    }

    @Test
    void txnFieldRulesRejectPathsContainingAFragment() {
        assertFalse(TxnFieldRules.isAllowed("account", "requireDimensionsDepartment", "requireDimensions.department"));
        assertFalse(TxnFieldRules.isAllowed("Account", "normalBalance", "normalBalance"));
        assertTrue(TxnFieldRules.isAllowed("Account", "title", "title"));
        assertFalse(TxnFieldRules.isAllowed("Vendor", "auditCreatedDateTime", "audit.createdDateTime"));
        assertTrue(TxnFieldRules.isAllowed("Customer", "auditCreatedDateTime", "audit.createdDateTime"));
    }

    @Test
    void computedSetValuesWrittenAsSqlParseAgainToTheSameExpressions() throws Exception {
        // an UPDATE's SET values go to the local engine as the select list of a SELECT (BulkUpdateTask)
        ResultFieldCollection set = SqlParser.parse("UPDATE t SET a = CASE WHEN b < 1 THEN 'x' ELSE a END, c = CAST(d AS INTEGER),"
            + " e = CASE f WHEN 1 THEN GREATEST(f, 2) END").getSource().getFields();
        for (FilterField field : set) {
            String sql = ((ColumnExpression) field).getAssignedValue().toString();
            assertEquals(sql, SqlParser.parse("SELECT " + sql + " AS x FROM t").getSource().getFilterFields().get(0).toString());
        }
    }
}
