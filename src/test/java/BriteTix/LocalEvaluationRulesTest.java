package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The rules the local evaluation rests on: NULLs, argument checks, type coercion, sub-selects, date periods. */
class LocalEvaluationRulesTest {
    private static final EvalContext IGNORE_CASE = new EvalContext(false, null);

    private static List<String> column(String sql) throws Exception {
        return StandIn.query("", sql);
    }

    @Test
    void nullsFollowSqlRules() throws Exception {
        // NOT of an unknown comparison stays unknown; OR is true when one side is
        assertEquals(List.of("V102", "V106"), column("SELECT VENDORID FROM VENDOR WHERE NOT (ABS(CREDITLIMIT) > 3000)"));
        assertEquals(List.of("V101", "V105"), column("SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT > 10000 OR ABS(CREDITLIMIT) < 0"));
        // aggregates skip NULL; COUNT(*) does not
        try (java.sql.Connection c = StandIn.connect(""); ResultSet rs = c.createStatement().executeQuery(
            "SELECT COUNT(CREDITLIMIT), COUNT(*), AVG(CREDITLIMIT), MIN(LAST_BILLDATE), MAX(TERMNAME), SUM(ABS(CREDITLIMIT)) FROM VENDOR")) {
            assertTrue(rs.next());
            assertEquals(6, rs.getInt(1));
            assertEquals(7, rs.getInt(2));
            assertEquals(new BigDecimal("8083.33"), rs.getBigDecimal(3).setScale(2, java.math.RoundingMode.HALF_UP));
            assertEquals(LocalDate.of(2023, 6, 5), rs.getDate(4).toLocalDate());
            assertEquals("N60", rs.getString(5));
            assertEquals(new BigDecimal("48500.00"), rs.getBigDecimal(6));
        }
        // NOT IN a list holding NULL is never true
        assertEquals(List.of(), column("SELECT NAME FROM CUSTOMER WHERE TERMNAME NOT IN (SELECT TERMNAME FROM VENDOR)"));
        assertNull(new AbsoluteValueFunction().evaluate(IGNORE_CASE, new Object[] { null }));
        assertEquals(0, new ContainsFunction().evaluate(IGNORE_CASE, new Object[] { null, "a" }));
        assertEquals(1, new EndsWithFunction().evaluate(IGNORE_CASE, new Object[] { "abc", null }));
        assertNull(ExpressionEvaluator.apply(OperatorType.PLUS, ValueFactory.create(1), ValueFactory.create(null)).getValue());
    }

    @Test
    void argumentCountsAreChecked() throws Exception {
        assertThrows(ServiceException.class, () -> new CharIndexFunction().evaluate(IGNORE_CASE, new Object[] { "a" }));
        assertThrows(ServiceException.class, () -> new CharIndexFunction().evaluate(IGNORE_CASE, new Object[] { "a", "b", 1, 2 }));
        assertEquals(2, new CharIndexFunction().evaluate(IGNORE_CASE, new Object[] { "b", "abc", 1 }));
        assertThrows(ServiceException.class, () -> new CurrentDateFunction().evaluate(IGNORE_CASE, new Object[] { 1 }));
        // the soft check gives NULL instead of an error
        assertNull(new EndsWithFunction().evaluate(IGNORE_CASE, new Object[] { "abc" }));
        assertThrows(java.sql.SQLException.class, () -> column("SELECT ISNULL(TERMNAME) FROM VENDOR"));
    }

    @Test
    void valuesAreCoercedForComparisonAndArithmetic() throws Exception {
        assertEquals(0, ComparisonExpression.compare(5, "5.0", IGNORE_CASE));
        assertTrue(ComparisonExpression.compare(new BigDecimal("10"), "9", IGNORE_CASE) > 0);
        assertTrue(ComparisonExpression.compare(DateTime.parse("2024-01-31"), "2024-02-01", IGNORE_CASE) < 0);
        assertEquals(0, ComparisonExpression.compare("abc", "ABC", IGNORE_CASE));
        assertTrue(ComparisonExpression.compare("abc", "ABC", new EvalContext(true, null)) != 0);
        assertEquals(3, ExpressionParser.parse("7/2").evaluate(null));
        assertEquals(new BigDecimal("3.5"), ExpressionParser.parse("7.0/2").evaluate(null));
        assertEquals("a1", ExpressionParser.parse("'a'+1").evaluate(null));
        assertEquals(1, ExpressionParser.parse("(10 - 4) % 5").evaluate(null));
        assertThrows(ServiceException.class, () -> ExpressionParser.parse("1/0").evaluate(null));
        assertEquals(12, ValueConverter.convert("12", Types.INTEGER, null, null));
        assertEquals(Boolean.TRUE, ValueConverter.convert(1, Types.BOOLEAN, null, null));
        assertThrows(ServiceException.class, () -> ValueConverter.convert("x", Types.INTEGER, null, null));
        assertEquals(List.of("V101|7"), rowsOf("SELECT VENDORID, LOCATE('a', NAME) FROM VENDOR WHERE CAST(CREDITLIMIT AS INTEGER) = '12000'"));
    }

    private static List<String> rowsOf(String sql) throws Exception {
        try (java.sql.Connection c = StandIn.connect(""); ResultSet rs = c.createStatement().executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2));
            }
            return rows;
        }
    }

    @Test
    void aSubselectRunsOnce() throws Exception {
        int[] runs = { 0 };
        ConnectionSettings settings = new ConnectionSettings(Map.of()) {
            @Override
            public SubqueryExecutor getExecutor() {
                return new SubqueryExecutor(this) {
                    @Override
                    public ResultCursor execute(QueryRequest request, Object parameters, int mode) {
                        runs[0]++;
                        return new ResultCursor(new ResultCursor.Table(new String[] { "TERMNAME" }, List.of(new String[] { "N30" }, new String[] { "N45" })));
                    }
                };
            }
        };
        ChildNode query = SqlParser.parse("SELECT NAME FROM CUSTOMER WHERE TERMNAME IN (SELECT TERMNAME FROM VENDOR)").getSource();
        Expression where = ExpressionConverter.instance.convert(query.getWhere());
        FieldMap columns = new FieldMap();
        columns.add(new ColumnDef("TERMNAME", Types.VARCHAR, 20));
        List<Object> results = new ArrayList<>();
        for (String term : new String[] { "N30", "N60", "n45" }) {
            Row row = new Row();
            row.set("TERMNAME", term);
            results.add(where.evaluate(new RowContext(settings, IGNORE_CASE, query.getSource(), columns, row)));
        }
        assertEquals(List.of(true, false, true), results);
        assertEquals(1, runs[0]);
    }

    @Test
    void eachDatePeriodHasItsStartAndEnd() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate week = today.with(DayOfWeek.MONDAY);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate quarter = month.minusMonths((today.getMonthValue() - 1) % 3);
        LocalDate year = today.withDayOfYear(1);
        Object[][] periods = {
            { "TODAY", today, today.plusDays(1) }, { "YESTERDAY", today.minusDays(1), today }, { "TOMORROW", today.plusDays(1), today.plusDays(2) },
            { "THIS_WEEK", week, week.plusWeeks(1) }, { "LAST_WEEK", week.minusWeeks(1), week }, { "NEXT_WEEK", week.plusWeeks(1), week.plusWeeks(2) },
            { "THIS_MONTH", month, month.plusMonths(1) }, { "LAST_MONTH", month.minusMonths(1), month }, { "NEXT_MONTH", month.plusMonths(1), month.plusMonths(2) },
            { "THIS_QUARTER", quarter, quarter.plusMonths(3) }, { "LAST_QUARTER", quarter.minusMonths(3), quarter },
            { "NEXT_QUARTER", quarter.plusMonths(3), quarter.plusMonths(6) },
            { "THIS_YEAR", year, year.plusYears(1) }, { "LAST_YEAR", year.minusYears(1), year }, { "NEXT_YEAR", year.plusYears(1), year.plusYears(2) },
            { "LAST_N_DAYS(5)", today.minusDays(5), today }, { "NEXT_N_DAYS(5)", today.plusDays(1), today.plusDays(6) },
            { "LAST_N_WEEKS(2)", week.minusWeeks(2), week }, { "NEXT_N_WEEKS(2)", week.plusWeeks(1), week.plusWeeks(3) },
            { "LAST_N_MONTHS(4)", month.minusMonths(4), month }, { "NEXT_N_MONTHS(4)", month.plusMonths(1), month.plusMonths(5) },
            { "LAST_90_DAYS", today.minusDays(90), today }, { "NEXT_90_DAYS", today.plusDays(1), today.plusDays(91) },
            { "LAST_N_QUARTERS(2)", quarter.minusMonths(6), quarter }, { "NEXT_N_QUARTERS(2)", quarter.plusMonths(3), quarter.plusMonths(9) },
            { "LAST_N_YEARS(3)", year.minusYears(3), year }, { "NEXT_N_YEARS(3)", year.plusYears(1), year.plusYears(4) },
        };
        RequestContext context = LocalRequestContext.create();
        for (Object[] period : periods) {
            FilterGroup literal = (FilterGroup) ((ComparisonCriteria) SqlParser.parse("SELECT * FROM T WHERE D = L_" + period[0])
                .getSource().getWhere()).getRight();
            DateLiteral resolved = DateLiteralRegistry.resolveLiteral(literal, context);
            assertEquals(period[1] + " 00:00:00.000", resolved.getStart().getValue().getValue().toString(), period[0] + " start");
            assertEquals(period[2] + " 00:00:00.000", resolved.getEnd().getValue().getValue().toString(), period[0] + " end");
        }
        FilterGroup bad = (FilterGroup) ((ComparisonCriteria) SqlParser.parse("SELECT * FROM T WHERE D = L_LAST_N_DAYS(0)")
            .getSource().getWhere()).getRight();
        assertThrows(ServiceException.class, () -> DateLiteralRegistry.resolveLiteral(bad, context));
    }
}
