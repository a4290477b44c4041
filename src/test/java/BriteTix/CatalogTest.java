package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import stubs.GatewayFunctions;

/** The catalog (DatabaseMetaData), its cache and the parameter metadata, through the driver against the stand-in. */
class CatalogTest {
    @Test
    void tablesListTheObjectsAndNarrowByPattern() throws Exception {
        try (Connection c = StandIn.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> all = StandIn.column(md.getTables(null, null, "%", null), 3);
            assertTrue(all.containsAll(List.of("CUSTOMER", "GLACCOUNT", "VENDOR")), all.toString());
            assertEquals(all.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), all);
            ResultSet vend = md.getTables(null, null, "VEND%", null);
            assertTrue(vend.next());
            assertEquals("VENDOR", vend.getString("TABLE_NAME"));
            assertEquals("TABLE", vend.getString("TABLE_TYPE"));
            assertEquals(List.of("VENDORBANKFILEDETAIL"), StandIn.column(vend, 3));
        }
    }

    @Test
    void functionsListWhatTheDriverEvaluates() throws Exception {
        try (Connection c = StandIn.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> functions = StandIn.column(md.getFunctions(null, null, "%"), 3);
            assertTrue(functions.containsAll(List.of("ABS", "EOMONTH", "HASHBYTES", "SUM", "COUNT_BIG")), functions.toString());
            assertEquals(List.of("LOG10"), StandIn.column(md.getFunctions(null, null, "LOG%"), 3));
            assertTrue(List.of(md.getStringFunctions().split(",")).containsAll(List.of("ASCII", "CHARINDEX", "LOCATE")));
        }
    }

    @Test
    void columnsAndPrimaryKeyOfVendor() throws Exception {
        // inspect (legacy mode) gives the text fields' sizes; lookup does not
        try (Connection c = StandIn.connect("UseLegacy=true")) {
            DatabaseMetaData md = c.getMetaData();
            ResultSet rs = md.getColumns(null, null, "VENDOR", "%");
            assertTrue(rs.next());
            assertEquals("RECORDNO", rs.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertEquals(1, rs.getInt("ORDINAL_POSITION"));
            assertTrue(rs.next());
            assertEquals("VENDORID", rs.getString("COLUMN_NAME"));
            assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
            assertEquals("VARCHAR", rs.getString("TYPE_NAME"));
            assertEquals(20, rs.getInt("COLUMN_SIZE"));
            assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
            assertEquals("NO", rs.getString("IS_NULLABLE"));
            assertTrue(rs.next());
            assertTrue(rs.next());
            assertEquals("STATUS", rs.getString("COLUMN_NAME"));
            assertEquals(DatabaseMetaData.columnNullable, rs.getInt("NULLABLE"));
            assertEquals(List.of("CREDITLIMIT"), StandIn.column(md.getColumns(null, null, "VENDOR", "CREDIT%"), 4));

            ResultSet pk = md.getPrimaryKeys(null, null, "VENDOR");
            assertTrue(pk.next());
            assertEquals("RECORDNO", pk.getString("COLUMN_NAME"));
            assertEquals(1, pk.getShort("KEY_SEQ"));
            assertFalse(pk.next());
            assertEquals(List.of("RECORDNO"), StandIn.column(md.getIndexInfo(null, null, "VENDOR", true, false), 9));
            assertFalse(md.getImportedKeys(null, null, "VENDOR").next());
        }
    }

    @Test
    void secondColumnsLookupIsAnsweredFromTheCache() throws Exception {
        GatewayFunctions functions = StandIn.server().getFunctions();
        AtomicInteger requests = new AtomicInteger();
        for (String name : new String[] { "inspect", "lookup" }) {
            GatewayFunctions.Function f = functions.get(name);
            if (!(f instanceof Counting)) {
                functions.register(name, new Counting(f));
            }
        }
        Counting.requests = requests;
        try (Connection c = StandIn.connect("")) {
            assertEquals(13, StandIn.column(c.getMetaData().getColumns(null, null, "CUST%", null), 4).size());
            int first = requests.get();
            assertTrue(first > 0);
            assertEquals(13, StandIn.column(c.getMetaData().getColumns(null, null, "CUST%", null), 4).size());
            assertEquals(first, requests.get());
        } finally {
            Counting.requests = new AtomicInteger();
        }
    }

    /** Counts the requests of a gateway function of the stand-in. */
    private static final class Counting implements GatewayFunctions.Function {
        static volatile AtomicInteger requests = new AtomicInteger();
        private final GatewayFunctions.Function inner;

        Counting(GatewayFunctions.Function inner) {
            this.inner = inner;
        }

        @Override
        public GatewayFunctions.Data run(org.w3c.dom.Element function, String session) throws stubs.GatewayError {
            requests.incrementAndGet();
            return inner.run(function, session);
        }
    }

    @Test
    void parametersAreTypedFromTheirColumns() throws Exception {
        try (Connection c = StandIn.connect("")) {
            ParameterMetaData pmd = c.prepareStatement("SELECT * FROM VENDOR WHERE NAME = ? AND RECORDNO > ?").getParameterMetaData();
            assertEquals(2, pmd.getParameterCount());
            assertEquals(Types.VARCHAR, pmd.getParameterType(1));
            assertEquals(Types.INTEGER, pmd.getParameterType(2));
            assertEquals(ParameterMetaData.parameterNoNulls, pmd.isNullable(1));
            assertEquals("java.lang.Integer", pmd.getParameterClassName(2));
            pmd = c.prepareStatement("UPDATE VENDOR SET CREDITLIMIT = ? WHERE ? = VENDORID OR RECORDNO IN (?, ?)").getParameterMetaData();
            assertEquals(List.of(Types.DECIMAL, Types.VARCHAR, Types.INTEGER, Types.INTEGER), List.of(pmd.getParameterType(1),
                pmd.getParameterType(2), pmd.getParameterType(3), pmd.getParameterType(4)));
        }
    }

    @Test
    void accountBalanceByDimensionsHasAColumnPerDimension() throws Exception {
        try (Connection c = StandIn.connect("")) {
            List<String> columns = StandIn.column(c.getMetaData().getColumns(null, null, "AccountBalanceByDimensions", null), 4);
            assertEquals("GLAccountNo", columns.get(0));
            assertTrue(columns.containsAll(List.of("EndBalance", "vendorid", "vendorname", "customerid", "customername")), columns.toString());
            assertFalse(columns.contains("glaccountid"), columns.toString());
        }
    }

    @Test
    void unknownTablePatternGivesAnEmptyResult() throws Exception {
        try (Connection c = StandIn.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            assertFalse(md.getTables(null, null, "NOSUCH%", null).next());
            assertFalse(md.getColumns(null, null, "NOSUCHTABLE", null).next());
            assertFalse(md.getPrimaryKeys(null, null, "NOSUCHTABLE").next());
        }
    }
}
