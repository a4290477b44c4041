package BriteTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The rules under the catalog: table list filtering and order, the metadata cache, the catalog results' columns. */
class CatalogRulesTest {
    private static TableInfo table(String catalog, String name, String internalName, boolean flagged) {
        return new TableInfo(catalog, "SageIntacct", name, "TABLE", null, internalName, flagged, null);
    }

    private static List<String> names(TableInfoList list) {
        List<String> names = new ArrayList<>();
        for (TableInfo t : list.getTables()) {
            names.add(t.getName());
        }
        return names;
    }

    @Test
    void tableListFiltersAndSorts() throws Exception {
        TableInfoList list = new TableInfoList(new TableInfo[] { table("B", "VENDOR", null, false),
            table("A", "Vendors", null, false), table(null, "CUSTOMER", "VENDCUST", false), table("A", "VENDORHIDDEN", null, true) });
        list.sort();
        assertEquals(List.of("CUSTOMER", "VENDORHIDDEN", "Vendors", "VENDOR"), names(list));
        list.filter(1001, "ignored", "ignored");
        list.filter(IndexedList.LIKE, "vend%", "TableName");
        // a TableName filter also matches the internal name
        assertEquals(List.of("CUSTOMER", "Vendors", "VENDOR"), names(list));
        list.filter(IndexedList.LIKE, "VENDO_", "TableName");
        assertEquals(List.of("VENDOR"), names(list));
        assertEquals(0, list.indexOfTable("B", "SageIntacct", "vendor"));
        assertEquals(-1, list.indexOfTable(null, "SageIntacct", "VENDOR"));
        assertThrows(DataException.class, () -> list.getTableByName("NOSUCH"));
        assertThrows(DataException.class, () -> list.getTable(1));
    }

    @Test
    void cacheHitsAndRemoval() {
        MetadataCache cache = new ConnectionMetadataCache(new Session(Map.of()));
        TableInfo[] tables = { table(null, "VENDOR", null, false) };
        ColumnDef[] vendor = { new ColumnDef("NAME", "VENDOR") };
        ColumnDef[] customer = { new ColumnDef("NAME", "CUSTOMER") };
        cache.putTables(null, null, "V%", new String[] { "TABLE" }, tables);
        cache.putColumns(null, null, "VENDOR", vendor);
        cache.putColumns(null, null, "CUSTOMER", customer);
        assertSame(tables, cache.getTables(null, null, "v%", new String[] { "TABLE" }));
        assertNull(cache.getTables(null, null, "V%", null));
        assertSame(vendor, cache.getColumns(null, null, "vendor"));

        cache.remove("TABLE", null, null, "Vendor", null);
        assertNull(cache.getColumns(null, null, "VENDOR"));
        assertNull(cache.getTables(null, null, "V%", new String[] { "TABLE" }));
        assertSame(customer, cache.getColumns(null, null, "CUSTOMER"));
        cache.remove("TABLE", null, null, null, null);
        assertNull(cache.getColumns(null, null, "CUSTOMER"));
    }

    /** A provider that answers from fixed arrays and counts the calls. */
    private static final class Fixed extends MetadataProviderBase {
        int tableCalls;
        int columnCalls;
        TableInfo[] tables = new TableInfo[0];
        ColumnDef[] columns = new ColumnDef[0];

        Fixed(Session session) {
            super(session);
        }

        public TableInfo[] getTables(String c, String s, String t, String[] types) {
            tableCalls++;
            return tables;
        }

        public ColumnDef[] getColumns(String c, String s, String t) {
            columnCalls++;
            return columns;
        }

        public SchemaInfo[] getSchemas() { return null; }
        public FunctionInfo[] getFunctions(String g) { return null; }
        public KeyInfo[] getImportedKeys(String c, String s, String t) { return null; }
        public KeyInfo[] getExportedKeys(String c, String s, String t) { return null; }
        public KeyColumnInfo[] getPrimaryKeys(String c, String s, String t) { return null; }
        public KeyColumnInfo[] getIndexColumns(String c, String s, String t) { return null; }
        public SpecialColumnInfo[] getSpecialColumns(String c, String s, String t) { return null; }
    }

    @Test
    void cachingProviderKeepsEmptyTablesButAsksAgainForEmptyColumns() throws Exception {
        Session session = new Session(Map.of());
        Fixed fixed = new Fixed(session);
        CachingMetadataProvider provider = new CachingMetadataProvider(fixed, session);
        provider.getTables(null, null, "X%", null);
        provider.getTables(null, null, "X%", null);
        assertEquals(1, fixed.tableCalls);
        provider.getColumns(null, null, "X");
        provider.getColumns(null, null, "X");
        assertEquals(2, fixed.columnCalls);
        fixed.columns = new ColumnDef[] { new ColumnDef("A", "X") };
        provider.getColumns(null, null, "X");
        assertArrayEquals(fixed.columns, provider.getColumns(null, null, "X"));
        assertEquals(3, fixed.columnCalls);
        // a second provider on the same session shares the cache
        assertArrayEquals(fixed.columns, new CachingMetadataProvider(new Fixed(session), session).getColumns(null, null, "x"));
        provider.remove("COLUMNS", null, null, "X", null);
        provider.getColumns(null, null, "X");
        assertEquals(4, fixed.columnCalls);
    }

    @Test
    void catalogResultsHaveTheJdbcColumns() throws Exception {
        try (Connection c = StandIn.connect("")) {
            ResultSetMetaData md = c.getMetaData().getColumns(null, null, "NOSUCH", null).getMetaData();
            assertEquals(24, md.getColumnCount());
            assertEquals("DATA_TYPE", md.getColumnName(5));
            assertEquals(Types.INTEGER, md.getColumnType(5));
            assertEquals(Types.SMALLINT, md.getColumnType(22));
            md = c.getMetaData().getPrimaryKeys(null, null, "VENDOR").getMetaData();
            assertEquals("KEY_SEQ", md.getColumnName(5));
            assertEquals(Types.SMALLINT, md.getColumnType(5));
            assertNotNull(c.getMetaData().getImportedKeys(null, null, "VENDOR").findColumn("DEFERRABILITY"));
        }
    }
}
