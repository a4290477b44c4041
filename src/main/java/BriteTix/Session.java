package BriteTix;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection: the connection properties the caller gave, matched without regard to case,
 * over the defaults of the connection-property table.
 */
public class Session {
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, FieldMap> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final TempStore tempStore = new TempStore();
    private final AttributeStore attributes = new AttributeStore();

    public Session(Map<String, String> given) {
        String[] table = SageIntacctConnectionProperties2.INSTANCE.getMetadata();
        for (int i = 0; i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            values.put(table[i], table[i + 3]);
        }
        values.putAll(given);
    }

    /** A statement of the driver's own engine over this connection's settings. */
    public Statement createStatement() {
        return new Statement((ConnectionSettings) this);
    }

    /** The value of a connection property, or null when it is neither given nor has a default. */
    public String get(String name) {
        String value = values.get(name);
        return StringUtil.isEmpty(value) ? null : value;
    }

    public String getProperty(String name) {
        return get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    /** Refuses an operation that needs the access named (such as "diskio") on a read-only connection. */
    public void checkAccess(String access, String operation) throws DataException {
        if (getBoolean("Readonly", false)) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} needs {1} access, which a read-only connection does not allow.", operation, access);
        }
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getInt(String name, int defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /** A capability of the connection: the setting of the flag's name, else the default. */
    public boolean getFlag(ConnectionFlag flag, boolean defaultValue) {
        return getBoolean(flag.name(), defaultValue);
    }

    public TypeContext getTypeContext() {
        return new TypeContext(getBoolean("SupportNativeDataType", false));
    }

    public Dialect getDialect() {
        return new Dialect("CaseSensitive".equalsIgnoreCase(get("QueryEngineMode")));
    }

    /** The columns of a table as listed by the service earlier on this connection, or null. */
    public synchronized FieldMap getColumns(String tableName) {
        return columns.get(tableName);
    }

    public synchronized void putColumns(String tableName, FieldMap fields) {
        columns.put(tableName, fields);
    }

    /** What the metadata loaders keep for this connection (the metadata cache, interning metrics). */
    public AttributeStore getAttributes() {
        return attributes;
    }

    /** The temporary tables of this connection's write statements. */
    public TempStore getTempStore() {
        return tempStore;
    }

    /** The tables a statement reads that the filter accepts, each with its columns, by name. */
    public Hashtable<String, TableDef> getTables(ChildNode query, NameFilter filter) throws DataException {
        Hashtable<String, TableDef> tables = new Hashtable<>();
        ResultSink source = query.getSource();
        if (source != null && filter.acceptsTable(source.getName())) {
            FieldMap columns = CriteriaHelper.loadColumns(new Connection((ConnectionSettings) this, null), source.getName());
            tables.put(source.getName(), new TableDef(source.getName(), "", columns));
        }
        return tables;
    }

    /** Runs the sub-selects of this connection's statements (LazyCachedResult). */
    public SubqueryExecutor getExecutor() {
        return new SubqueryExecutor((ConnectionSettings) this);
    }

    /** A setting's value, as the REST classes read it. */
    public String getSetting(String name) {
        return get(name);
    }
}
