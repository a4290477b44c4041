package BriteTix;

/**
 * A source of catalog metadata for one connection: schemas, functions, tables, keys, columns and indexes, each
 * looked up by catalog, schema and table (name patterns for tables and columns). The put methods hand a provider
 * metadata to keep; a provider that keeps nothing (one that asks the service each time) ignores them.
 */
abstract class MetadataProviderBase {
    protected final Session session;

    protected MetadataProviderBase(Session session) {
        this.session = session;
    }

    public void open() throws Exception {
    }

    public void close() throws Exception {
    }

    /** Forgets what is kept for the object (a null table: everything). */
    public void remove(String objectType, String catalog, String schema, String table, String procedure) throws Exception {
    }

    public void clear() throws Exception {
    }

    public abstract SchemaInfo[] getSchemas() throws Exception;

    public abstract FunctionInfo[] getFunctions(String group) throws Exception;

    public abstract TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception;

    public abstract KeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception;

    public abstract KeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception;

    public abstract ColumnDef[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

    public abstract KeyColumnInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    public abstract KeyColumnInfo[] getIndexColumns(String catalog, String schema, String table) throws Exception;

    public abstract SpecialColumnInfo[] getSpecialColumns(String catalog, String schema, String table) throws Exception;

    public void putSchemas(SchemaInfo[] schemas) throws Exception {
    }

    public void putFunctions(String group, FunctionInfo[] functions) throws Exception {
    }

    public void putTables(String catalog, String schemaPattern, String tableNamePattern, String[] types, TableInfo[] tables) throws Exception {
    }

    public void putImportedKeys(String catalog, String schema, String table, KeyInfo[] keys) throws Exception {
    }

    public void putExportedKeys(String catalog, String schema, String table, KeyInfo[] keys) throws Exception {
    }

    public void putColumns(String catalog, String schemaPattern, String tableNamePattern, ColumnDef[] columns) throws Exception {
    }

    public void putPrimaryKeys(String catalog, String schema, String table, KeyColumnInfo[] keys) throws Exception {
    }

    public void putIndexColumns(String catalog, String schema, String table, KeyColumnInfo[] columns) throws Exception {
    }

    public void putSpecialColumns(String catalog, String schema, String table, SpecialColumnInfo[] columns) throws Exception {
    }

    /** The object to hold while reading the metadata of the object named by the keys. */
    public Object getReadLock(String key1, String key2, String key3, String key4) throws Exception {
        return this;
    }

    public Object getWriteLock(String key1, String key2, String key3, String key4) throws Exception {
        return this;
    }

    public long getCacheDuration() {
        return CacheDefaults.DEFAULT_DURATION;
    }
}
