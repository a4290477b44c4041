package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Joins, unions and sub-selects in FROM, put together by the driver from the tables' rows. */
class JoinUnionTest {
    private static List<String> rows(String sql) throws Exception {
        return StandIn.rows("", sql, "|");
    }

    @Test
    void innerAndLeftJoinOnEqualColumns() throws Exception {
        assertEquals(List.of("Delta Print & Copy|Riverbend Clinic", "Evergreen Utilities|Northwind Traders", "Evergreen Utilities|Quayside Marina"),
            rows("SELECT v.NAME, c.NAME FROM VENDOR v JOIN CUSTOMER c ON v.CITY = c.CITY WHERE v.RECORDNO > 3 ORDER BY v.NAME, c.NAME"));
        assertEquals(List.of("acme east branch|null", "Fjord Software AS|null"),
            rows("SELECT v.NAME, c.NAME AS CUSTOMERNAME FROM VENDOR v LEFT JOIN CUSTOMER c ON v.CITY = c.CITY WHERE v.RECORDNO > 5 AND v.RECORDNO <= 7 ORDER BY v.NAME"));
        // the whole ON holds, not only its equal keys
        assertEquals(List.of("3"), rows("SELECT COUNT(*) FROM VENDOR v INNER JOIN CUSTOMER c ON v.CITY = c.CITY AND c.CREDITLIMIT > 10000"));
    }

    @Test
    void unionAndSubSelectInFrom() throws Exception {
        assertEquals(List.of("Portland", "Seattle", "Boise", "Oslo", "Denver", "Spokane"), rows("SELECT CITY FROM VENDOR WHERE RECORDNO <= 7 UNION SELECT CITY FROM CUSTOMER WHERE RECORDNO <= 15"));
        assertEquals(13, rows("SELECT CITY FROM VENDOR WHERE RECORDNO <= 7 UNION ALL SELECT CITY FROM CUSTOMER WHERE RECORDNO <= 15").size());
        assertEquals(List.of("Blue Harbor Logistics|V101", "Evergreen Utilities|V104", "Fjord Software AS|V105"),
            rows("SELECT t.N, t.ID FROM (SELECT NAME AS N, VENDORID AS ID FROM VENDOR WHERE CREDITLIMIT > 4000 AND RECORDNO <= 7) t WHERE t.ID <> 'V100'"));
    }
}
