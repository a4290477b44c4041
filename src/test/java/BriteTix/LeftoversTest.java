package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The docparid tables with SODOCUMENT subtotals, the legacy CreditCard dimensions and the REST bulk UPDATE. */
class LeftoversTest {
    private static List<String> rows(String extra, String sql, String... columns) throws Exception {
        return StandIn.rows(extra, sql, " | ", columns);
    }

    @Test
    void documentsOfTheirTransactionDefinitionCarryTheirSubtotals() throws Exception {
        List<String> rows = rows("UseLegacy=true;IncludeDetailAggregate=true",
            "SELECT DOCID, SubtotalAggregate FROM SODOCUMENT WHERE CUSTVENDID IN ('C200', 'C201')", "DOCID", "SubtotalAggregate");
        assertEquals(2, rows.size(), rows.toString());
        String row = rows.get(0).replaceAll("\\s+", "");
        assertTrue(row.startsWith("SalesOrder-SO0001|<Sodocumentsubtotals_ItemList>"), row);
        assertTrue(row.contains("<DESCRIPTION>Subtotal</DESCRIPTION>") && row.contains("<TOTAL>3.60</TOTAL>") && !row.contains("20.00"), row);
        assertTrue(rows.get(1).replaceAll("\\s+", "").contains("<TOTAL>20.00</TOTAL>"), rows.get(1));
        // outside legacy mode the same documents go as a query with their docparid, the subtotals left empty
        assertEquals(List.of("Sales Invoice-SO0002 | null"), rows("IncludeDetailAggregate=true;DocParId=Sales Invoice",
            "SELECT DOCID, SubtotalAggregate FROM SODOCUMENT WHERE CUSTVENDID IN ('C200', 'C201')", "DOCID", "SubtotalAggregate"));
    }

    @Test
    void legacyCreditCardsSplitTheirLocationAndDepartment() throws Exception {
        assertEquals(List.of("CC-1 | L100 | Main Office | D10 | Finance", "CC-2 | L200 | Branch | null | null"),
            rows("UseLegacy=true", "SELECT CARDID, LOCATIONNUM, LOCATION, DEPTNUM, DEPT FROM CREDITCARD",
                "CARDID", "LOCATIONNUM", "LOCATION", "DEPTNUM", "DEPT"));
        // the parts follow the select order; one of the two selected gets its own part
        assertEquals(List.of("Main Office | L100 | D10"), rows("UseLegacy=true",
            "SELECT LOCATION, LOCATIONNUM, DEPTNUM FROM CREDITCARD WHERE CARDID = 'CC-1'", "LOCATION", "LOCATIONNUM", "DEPTNUM"));
    }

    @Test
    void legacyPartsGoByTheSelectOrderEmptyOnesToNull() {
        assertEquals(List.of("L1", "Main"), List.of(LegacyDimensionMapper.splitParts(new String[] { "L1", "Main" }, 0, 1)));
        assertEquals(List.of("L1", "Main"), List.of(LegacyDimensionMapper.splitParts(new String[] { "Main", "L1" }, 2, 1)));
        assertEquals(java.util.Arrays.asList(null, "Main"), java.util.Arrays.asList(LegacyDimensionMapper.splitParts(new String[] { "Main" }, -1, 0)));
        assertEquals(java.util.Arrays.asList(null, null), java.util.Arrays.asList(LegacyDimensionMapper.splitParts(new String[] { "", "" }, 0, 1)));
    }
}
