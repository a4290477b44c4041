package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the service can't compute, computed by the driver, through JDBC against the stand-in. */
class LocalEvaluationTest {
    @TempDir
    File dir;

    /** The rows of a query, each row's columns joined by "|". */
    private static List<String> rows(String sql) throws Exception {
        return StandIn.rows("", sql, "|");
    }

    @Test
    void selectListFunctionsGiveTheirValues() throws Exception {
        assertEquals(List.of("1250.50|1251|3.6989700043360187|56313030|65|4|12|1|1|2024-01-31|2024-02-29|7"), rows(
            "SELECT ABS(NEGATE(TOTALDUE)), CEILING(TOTALDUE), LOG10(CREDITLIMIT), HEX(VENDORID), ASCII(NAME), CHARINDEX('e', NAME),"
            + " LOCATE('e', NAME, 5), CONTAINS(NAME, 'ACME'), ENDSWITH(NAME, 'ies'), EOMONTH(LAST_BILLDATE), EOMONTH(LAST_BILLDATE, 1),"
            + " EXPR('1+2*3') FROM VENDOR WHERE VENDORID = 'V100'"));
        assertEquals(List.of("1B741D3AA74C0D4E559AC9BA075761DF7C4543F9095CEE9B80157B63BD1DA55A|small|1|89|89.99|none"), rows(
            "SELECT HASHBYTES('SHA2_256', 'V100'), CASE WHEN CREDITLIMIT > 8000 THEN 'big' ELSE 'small' END,"
            + " CASE STATUS WHEN 'active' THEN 1 ELSE 0 END, CAST(TOTALDUE AS INTEGER), GREATEST(TOTALDUE, CREDITLIMIT),"
            + " ISNULL(TERMNAME, 'none') FROM VENDOR WHERE VENDORID = 'V103'"));

        File file = new File(dir, "data.txt");
        Files.writeString(file.toPath(), "x");
        assertTrue(file.setLastModified(Timestamp.valueOf("2024-03-04 05:06:07").getTime()));
        String sql = "SELECT CURRENT_DATE, CURRENT_TIME, GETDATE(), GETUTCDATE(), LAST_WEEK(), FILEMODIFIEDTIME('"
            + file.getPath().replace("'", "''") + "') FROM VENDOR WHERE VENDORID = 'V100'";
        try (java.sql.Connection c = StandIn.connect(""); ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertTrue(rs.next());
            LocalDateTime now = LocalDateTime.now();
            assertEquals(Types.DATE, rs.getMetaData().getColumnType(1));
            assertEquals(LocalDate.now(), rs.getDate(1).toLocalDate());
            assertEquals(Types.TIME, rs.getMetaData().getColumnType(2));
            assertTrue(Math.abs(rs.getTime(2).toLocalTime().toSecondOfDay() - now.toLocalTime().toSecondOfDay()) < 60);
            assertTrue(Math.abs(java.time.Duration.between(rs.getTimestamp(3).toLocalDateTime(), now).getSeconds()) < 60);
            assertTrue(Math.abs(java.time.Duration.between(rs.getTimestamp(4).toInstant(),
                now.atZone(java.time.ZoneOffset.UTC).toInstant()).getSeconds()) < 60);
            assertEquals(LocalDate.now().minusDays(7).atStartOfDay(), rs.getTimestamp(5).toLocalDateTime());
            assertEquals(Timestamp.valueOf("2024-03-04 05:06:07"), rs.getTimestamp(6));
        }
    }

    @Test
    void badArgumentsGiveTheFunctionsErrors() {
        assertEquals("The value for start_date is not a valid date.",
            assertThrows(SQLException.class, () -> rows("SELECT EOMONTH('junk') FROM VENDOR")).getMessage());
        String expr = assertThrows(SQLException.class, () -> rows("SELECT EXPR('1+') FROM VENDOR")).getMessage();
        assertTrue(expr.startsWith("Invalid expression syntax"), expr);
        assertTrue(expr.contains("1+" + System.lineSeparator() + "  ^"), expr);
        assertTrue(assertThrows(SQLException.class, () -> rows("SELECT CEILING() FROM VENDOR")).getMessage()
            .startsWith("Wrong number of arguments for function CEILING"));
        assertEquals("The parameter is not a valid value.",
            assertThrows(SQLException.class, () -> rows("SELECT HEX(LAST_BILLDATE) FROM VENDOR")).getMessage());
    }

    @Test
    void whereWithAFunctionKeepsTheMatchingRows() throws Exception {
        assertEquals(List.of("V104", "V105"),
            rows("SELECT VENDORID FROM VENDOR WHERE ABS(TOTALDUE) > 1000 AND CREDITLIMIT >= 8000"));
        assertEquals(List.of("V100", "V106"), rows("SELECT VENDORID FROM VENDOR WHERE CONTAINS(NAME, 'acme') = 1"));
    }

    @Test
    void aSelectWithoutFromIsOneRowComputedWithoutARequest() throws Exception {
        // the wrong password shows that no request is sent
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(StandIn.url(""), "demo_user", "wrong");
             ResultSet rs = c.createStatement().executeQuery("SELECT 1 AS ONE, EXPR('1+2') AS E")) {
            assertEquals(List.of("1"), StandIn.column(rs, 1));
        }
    }

    @Test
    void arithmeticWithPrecedenceAndParentheses() throws Exception {
        assertEquals(List.of("V105|47000.00", "V101|29000.00"), rows("SELECT VENDORID, (CREDITLIMIT + 1000) * 2 - -CREDITLIMIT / 4 AS X"
            + " FROM VENDOR WHERE (CREDITLIMIT + 1000) * 2 > 20000 AND (VENDORID <> 'V0') ORDER BY CREDITLIMIT * -1"));
        assertEquals(List.of("V104", "V100", "V101"), rows("SELECT VENDORID FROM VENDOR WHERE CREDITLIMIT > 4000 ORDER BY ABS(CREDITLIMIT - 8000) LIMIT 3"));
    }

    @Test
    void groupByWithAggregatesAndDistinct() throws Exception {
        assertEquals(List.of("active|5|20861.24|5|11250.00", "inactive|2|310.00|2|1750.00"),
            rows("SELECT STATUS, COUNT(*), SUM(TOTALDUE), COUNT_BIG(*), AVG(CREDITLIMIT) FROM VENDOR GROUP BY STATUS"));
        assertEquals(List.of("inactive|2"),
            rows("SELECT STATUS, COUNT(*) AS N FROM VENDOR GROUP BY STATUS HAVING COUNT(*) < 3 ORDER BY N"));
        assertEquals(List.of("N30|1560.50", "Due on receipt|4520.75", "N60|15000.00"),
            rows("SELECT TERMNAME AS T, SUM(TOTALDUE) AS DUE FROM VENDOR GROUP BY T HAVING DUE > 500"));
        assertEquals(List.of("N30", "N45", "null", "Due on receipt", "N60"), rows("SELECT DISTINCT TERMNAME FROM VENDOR"));
    }

    @Test
    void rowNumberAndInSubquery() throws Exception {
        assertEquals(List.of("1|V106", "2|V105", "3|V104"),
            rows("SELECT ROW_NUMBER() OVER () AS RN, VENDORID FROM VENDOR ORDER BY VENDORID DESC LIMIT 3"));
        assertEquals(List.of("Northwind Traders", "Pinecrest School District", "Riverbend Clinic", "Summit Outdoor Gear"),
            rows("SELECT NAME FROM CUSTOMER WHERE TERMNAME IN (SELECT TERMNAME FROM VENDOR WHERE STATUS = 'active')"));
    }

    @Test
    void dateLiteralsKeepTheRowsOfTheirPeriod() throws Exception {
        // the quarter starts from which the seeded WHENMODIFIED values of VENDOR fall in L_LAST_N_QUARTERS(n)
        LocalDate today = LocalDate.now();
        LocalDate quarter = today.withDayOfMonth(1).minusMonths((today.getMonthValue() - 1) % 3);
        int n = (int) java.time.temporal.ChronoUnit.MONTHS.between(LocalDate.of(2023, 10, 1), quarter) / 3;
        assertEquals(List.of("V100", "V101", "V104", "V105", "V106"),
            rows("SELECT VENDORID FROM VENDOR WHERE WHENMODIFIED = L_LAST_N_QUARTERS(" + n + ")"));
        assertEquals(List.of(), rows("SELECT VENDORID FROM VENDOR WHERE WHENMODIFIED = L_NEXT_MONTH"));
        assertEquals(7, rows("SELECT VENDORID FROM VENDOR WHERE WHENMODIFIED < L_NEXT_MONTH").size());
        int years = today.getYear() - 2023;
        assertEquals(List.of("V101", "V102", "V103", "V106"),
            rows("SELECT VENDORID FROM VENDOR WHERE WHENCREATED = L_LAST_N_YEARS(" + years + ") AND TOTALDUE < 500"));
    }
}
