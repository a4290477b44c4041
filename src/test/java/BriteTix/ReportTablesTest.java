package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The report tables and special objects, routed to their own request classes, against the stand-in. */
class ReportTablesTest {
    private static List<String> rows(String extra, String sql, String... columns) throws Exception {
        return StandIn.rows(extra, sql, " ", columns);
    }

    @Test
    void trialBalancesSumThePeriodPerAccount() throws Exception {
        assertEquals(List.of("1000 1000.00 0.00 120.00 880.00", "1200 0.00 800.00 0.00 800.00",
                "2000 0.00 0.00 0.00 -15.00", "4000 -1000.00 0.00 800.00 -1800.00", "6100 0.00 120.00 0.00 135.00"),
            rows("", "SELECT * FROM TrialBalances WHERE StartDate = '2024-01-01' AND EndDate = '2024-01-31'",
                "glaccountno", "startbalance", "debits", "credits", "endbalance"));
    }

    @Test
    void theRestOfTheStatementIsDoneOnTheRoutedRows() throws Exception {
        String period = " FROM TrialBalances WHERE StartDate = '2024-01-01' AND EndDate = '2024-01-31'";
        assertEquals(List.of("1000", "1200", "6100", "2000", "4000"), rows("", "SELECT glaccountno" + period + " ORDER BY endbalance DESC"));
        assertEquals(List.of("6100"), rows("", "SELECT glaccountno AS ACCT" + period + " AND glaccountno = '6100'", "ACCT"));
        assertEquals(List.of("5"), rows("", "SELECT COUNT(*)" + period));
        assertEquals(List.of("V100", "V101"), rows("IncludeDetailAggregate=true", "SELECT VENDORID FROM VENDOR LIMIT 2"));
        assertEquals(List.of("7"), rows("IncludeDetailAggregate=true", "SELECT COUNT(*) FROM VENDOR"));
    }

    @Test
    void trialBalanceDetailFormsSplitTheBalances() throws Exception {
        assertEquals(List.of("1000 SALES 1000.00", "4000 SALES -1500.00", "1200 SALES 500.00", "6100 ADMIN 135.00",
                "1000 ADMIN -120.00", "1200 ADMIN 300.00", "4000 ADMIN -300.00", "2000 ADMIN -15.00"),
            rows("", "SELECT glaccountno, departmentid, endbalance FROM TrialBalancesDepartmentDetail "
                + "WHERE ReportingPeriodName = 'Month Ended January 2024'", "glaccountno", "departmentid", "endbalance"));
        assertEquals(List.of("1000 EAST 1000.00", "4000 EAST -1500.00", "1200 EAST 500.00", "6100 WEST 120.00",
                "1000 WEST -120.00", "1200 WEST 300.00", "4000 WEST -300.00", "6100 EAST 15.00", "2000 EAST -15.00"),
            rows("", "SELECT * FROM TrialBalancesLocationDetail WHERE StartDate = '2024-01-01' AND EndDate = '2024-01-31'",
                "glaccountno", "locationid", "endbalance"));
    }

    @Test
    void accountBalancesForAPeriod() throws Exception {
        List<String> expected = List.of("1000 SALES EAST 1000.00", "4000 SALES EAST -1500.00", "1200 SALES EAST 500.00",
            "6100 ADMIN WEST 120.00", "1000 ADMIN WEST -120.00", "1200 ADMIN WEST 300.00", "4000 ADMIN WEST -300.00",
            "6100 ADMIN EAST 15.00", "2000 ADMIN EAST -15.00");
        String sql = "SELECT * FROM AccountBalance WHERE StartDate = '2024-01-01' AND EndDate = '2024-01-31'";
        assertEquals(expected, rows("", sql, "glaccountno", "departmentid", "locationid", "endbalance"));
        assertEquals(expected, rows("", sql + " AND SynchronousReportMode = true", "glaccountno", "departmentid", "locationid", "endbalance"));
        assertEquals(List.of("1000 880.00"), rows("", "SELECT * FROM GLAccountBalance WHERE PERIOD = 'Month Ended January 2024' AND GLACCOUNTNO = '1000'", "GLACCOUNTNO", "ENDBAL"));
        SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM GLAccountBalance", "glaccountno"));
        assertTrue(e.getMessage().contains("Queries to Glaccountbalance must include a Period"), e.getMessage());
    }

    @Test
    void dimensionsRestrictedDataAndDeletedKeys() throws Exception {
        assertEquals(List.of("DEPARTMENT false", "LOCATION false", "VENDOR false", "CUSTOMER false"),
            rows("", "SELECT * FROM Dimensions", "objectName", "userDefinedDimension"));
        assertEquals(List.of("DEPARTMENT SALES LOCATION EAST", "DEPARTMENT SALES LOCATION WEST"),
            rows("", "SELECT * FROM DimensionRestrictedData WHERE Dimension = 'DEPARTMENT' AND DimensionKey = 'SALES'",
                "Dimension", "DimensionKey", "RelatedDimension", "RelatedKey"));
        assertEquals(List.of("8", "9"), StandIn.query("", "GETDELETED FROM VENDOR"));
        assertEquals(List.of("8", "9"), StandIn.query("UseLegacy=true", "GETDELETED FROM VENDOR"));
    }

    @Test
    void approvalHistoryOfADocumentAndSubscriptions() throws Exception {
        assertEquals(List.of("Purchase Order-PO0001 1 demo_user Approved", "Purchase Order-PO0001 2 cfo_user Approved"),
            rows("", "SELECT * FROM PODocumentApproval WHERE Document_docid = 'Purchase Order-PO0001'",
                "Document_docid", "APPROVALLEVEL", "APPROVER", "STATE"));
        assertEquals(List.of("General Ledger", "Accounts Payable", "Purchasing"), StandIn.query("", "SELECT * FROM Subscriptions"));
    }

    @Test
    void dimensionRelatedObjectIds() throws Exception {
        assertEquals(List.of("SALES department", "ADMIN department"),
            rows("", "SELECT * FROM DimensionRelatedObjectIds WHERE SourceDimension = 'DEPARTMENT'", "ObjectId", "SourceDimension"));
        SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM DimensionRelatedObjectIds", "ObjectId"));
        assertTrue(e.getMessage().contains("A 'Dimension' is required"), e.getMessage());
    }

    @Test
    void itemAggregateHoldsTheLines() throws Exception {
        List<String> rows = rows("IncludeDetailAggregate=true", "SELECT * FROM ARINVOICE", "RECORDID", "ItemAggregate");
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("INV-0001 <ARINVOICEITEM_ItemList>"), rows.get(0));
        assertTrue(rows.get(0).contains("<AMOUNT>300.00</AMOUNT>") && rows.get(0).contains("<AMOUNT>50.00</AMOUNT>"), rows.get(0));
        assertTrue(rows.get(1).contains("<AMOUNT>75.50</AMOUNT>") && !rows.get(1).contains("300.00"), rows.get(1));
    }

    @Test
    void userRestrictionRowsPerLocationAndDepartment() throws Exception {
        assertEquals(List.of("demo_user EAST East office SALES Sales", "demo_user WEST West office SALES Sales",
                "cfo_user null null ADMIN Administration", "cfo_user null null SALES Sales", "clerk_user null null null null"),
            rows("UseLegacy=true", "SELECT * FROM UserRestriction", "LOGINID", "LOCATIONID", "LOCATIONNAME", "DEPARTMENTID", "DEPARTMENTNAME"));
    }

    @Test
    void accountGroupsCarryTheirMembersByMemberType() throws Exception {
        for (String mode : new String[] {"UseLegacy=true", "UseLegacy=false"}) {
            List<String> rows = rows("IncludeDetailAggregate=true;" + mode, "SELECT NAME, ItemAggregate FROM GLACCTGRP", "NAME", "ItemAggregate");
            assertEquals(2, rows.size());
            assertTrue(rows.get(0).startsWith("CASH_AR <ACCTRANGE_ItemList>") && rows.get(0).contains("<RANGETO>1299</RANGETO>"), rows.get(0));
            assertTrue(rows.get(1).startsWith("CURRENT_ASSETS <GLACCTGRPMEMBER_ItemList>") && rows.get(1).contains("<CHILDNAME>CASH_AR</CHILDNAME>"), rows.get(1));
        }
    }

    @Test
    void vendorsCarryTheirBankDetails() throws Exception {
        List<String> rows = rows("IncludeDetailAggregate=true", "SELECT * FROM VENDOR WHERE RECORDNO IN (1, 2)", "VENDORID", "ItemAggregate");
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("V100 <VENDORBANKFILEDETAIL_ItemList>") && rows.get(0).contains("<ACCOUNTNUMBER>4455667788</ACCOUNTNUMBER>"), rows.get(0));
        assertEquals("V101 null", rows.get(1));
    }

    @Test
    void reportsNeedAPeriodOrDates() throws Exception {
        SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM TrialBalances WHERE StartDate = '2024-01-01'", "glaccountno"));
        assertTrue(e.getMessage().contains("Either the StartDate and EndDate or the ReportingPeriodName must be specified"), e.getMessage());
        e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM AccountBalance", "glaccountno"));
        assertTrue(e.getMessage().contains("requires either startdate AND  enddate OR a reportingperiodname"), e.getMessage());
        e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM TrialBalances WHERE ReportingPeriodName = 'No Such Period'", "glaccountno"));
        assertTrue(e.getMessage().contains("Unknown reporting period"), e.getMessage());
    }

    @Test
    void reportsArePagedByTheirOwnTokens() throws Exception {
        for (String mode : new String[] {"UseLegacy=true", "UseLegacy=false"}) {
            assertEquals(List.of("SALES", "ADMIN"), StandIn.query("Pagesize=1;" + mode,
                "SELECT ObjectId FROM DimensionRelatedObjectIds WHERE SourceDimension = 'DEPARTMENT'"));
            assertEquals(List.of("INV-0001", "INV-0002"), StandIn.query("Pagesize=1;IncludeDetailAggregate=true;" + mode,
                "SELECT RECORDID, ItemAggregate FROM ARINVOICE"));
        }
        assertEquals(List.of("8", "9"), StandIn.query("Pagesize=1;UseLegacy=true", "GETDELETED FROM VENDOR"));
        assertEquals(List.of("8", "9"), StandIn.query("Pagesize=1", "GETDELETED FROM VENDOR"));
    }
}
