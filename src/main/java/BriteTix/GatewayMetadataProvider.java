package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog as the gateway describes it: the object list from inspect of object "*", each object's fields from
 * its column listing (CriteriaHelper.loadColumns). Keeps nothing itself; CachingMetadataProvider goes in front.
 */
class GatewayMetadataProvider extends MetadataProviderBase {
    private static final String TABLE_METRICS = "cdata:metadata:extrainfo:interning-metrics:tableinfo";
    private static final String COLUMN_METRICS = "cdata:metadata:extrainfo:interning-metrics:columninfo";

    /** Tables the driver defines itself (a data file beside DimensionLoader), listed with the service's objects. */
    private static final String[] DRIVER_TABLES = { "AccountBalanceByDimensions" };

    GatewayMetadataProvider(Session session) {
        super(session);
        // the loaders count the names they intern in the session attributes
        session.getAttributes().putIfAbsent(TABLE_METRICS, new InterningMetrics());
        session.getAttributes().putIfAbsent(COLUMN_METRICS, new InterningMetrics());
    }

    private ConnectionSettings settings() {
        return (ConnectionSettings) session;
    }

    @Override
    public SchemaInfo[] getSchemas() {
        return new SchemaInfo[] { new SchemaInfo(null, session.get("Schema")) };
    }

    /** The driver's SQL functions are listed from its function registry, not by the service. */
    @Override
    /** The SQL functions the driver evaluates (group "string": the string ones), from the function registry. */
    public FunctionInfo[] getFunctions(String group) throws Exception {
        boolean strings = "string".equalsIgnoreCase(group);
        String[] names = strings ? FunctionNames.getStringFunctionNames() : FunctionNames.getNames();
        FunctionInfo[] functions = new FunctionInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            BaseFunction function = FunctionNames.lookup(names[i]);
            int sqlType = function == null ? java.sql.Types.OTHER : function.getSqlType();
            functions[i] = strings ? new StringFunctionInfo(names[i], sqlType) : new FunctionInfo(names[i], sqlType);
        }
        return functions;
    }

    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
        Connection listing = new Connection(settings(), null);
        listing.getRowSink().set("@name", "intacctadoListTables");
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(listing);
        Row params = listing.createSink();
        params.set("data", builder.buildRequest("LIST_TABLES"));
        Row[] rows = listing.execute(new TableListResult(), params);
        InterningMetrics metrics = InterningMetrics.getTableMetrics(session);
        List<String> names = new ArrayList<>();
        for (Row row : rows) {
            names.add(row.get("tablename"));
        }
        for (String table : DRIVER_TABLES) {
            if (DimensionLoader.hasDefinition(table)) {
                names.add(table);
            }
        }
        TableInfo[] all = new TableInfo[names.size()];
        for (int i = 0; i < all.length; i++) {
            String name = names.get(i).intern();
            metrics.addInternedString(name);
            all[i] = new TableInfo(catalog, session.get("Schema"), name, "TABLE", null, null, false, null);
        }
        metrics.record(all.length, 0, 0);
        TableInfoList list = new TableInfoList(all);
        list.filter(1001, null, null);
        if (tableNamePattern != null) {
            list.filter(IndexedList.LIKE, tableNamePattern, "TableName");
        }
        if (schemaPattern != null) {
            list.filter(IndexedList.LIKE, schemaPattern, "SchemaName");
        }
        if (types != null) {
            list.items.removeIf(table -> !StringUtil.contains(types, ((TableInfo) table).getType(), true));
        }
        list.sort();
        return list.getTables();
    }

    /** The service's object descriptions name no relations between objects. */
    @Override
    public KeyInfo[] getImportedKeys(String catalog, String schema, String table) {
        return new KeyInfo[0];
    }

    @Override
    public KeyInfo[] getExportedKeys(String catalog, String schema, String table) {
        return new KeyInfo[0];
    }

    /** The fields of every table the pattern names, in table order. */
    @Override
    public ColumnDef[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        List<ColumnDef> columns = new ArrayList<>();
        InterningMetrics metrics = InterningMetrics.getColumnMetrics(session);
        for (TableInfo table : getTables(catalog, schemaPattern, tableNamePattern, null)) {
            Connection context = new Connection(settings(), null);
            for (ColumnDef column : CriteriaHelper.loadColumns(context, table.getName()).getColumns()) {
                metrics.addInternedString(column.getName().intern());
                columns.add(column);
            }
        }
        metrics.record(0, columns.size(), 0);
        return columns.toArray(new ColumnDef[0]);
    }

    /** The key fields of the table (inspect's isKey), in field order. */
    @Override
    public KeyColumnInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        List<KeyColumnInfo> keys = new ArrayList<>();
        for (ColumnDef column : getColumns(catalog, schema, table)) {
            if (column.isKey()) {
                keys.add(new KeyColumnInfo(catalog, session.get("Schema"), column.getTableName(), column.getName(),
                    keys.size() + 1, "PK_" + column.getTableName()));
            }
        }
        return keys.toArray(new KeyColumnInfo[0]);
    }

    /** The service keeps one unique index per object: its key. */
    @Override
    public KeyColumnInfo[] getIndexColumns(String catalog, String schema, String table) throws Exception {
        return getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public SpecialColumnInfo[] getSpecialColumns(String catalog, String schema, String table) throws Exception {
        List<SpecialColumnInfo> special = new ArrayList<>();
        for (ColumnDef column : getColumns(catalog, schema, table)) {
            if (column.isKey()) {
                special.add(new SpecialColumnInfo(column));
            }
        }
        return special.toArray(new SpecialColumnInfo[0]);
    }
}
