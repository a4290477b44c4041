package BriteTix;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog result sets of JdbcDatabaseMetaData, with the columns JDBC names, answered through the connection's
 * CachingMetadataProvider in front of the gateway's object and field descriptions.
 */
class CatalogResults {
    private static final String[] KEY_COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
        "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ:5", "UPDATE_RULE:5", "DELETE_RULE:5",
        "FK_NAME", "PK_NAME", "DEFERRABILITY:5" };

    private final JdbcConnection connection;
    private final MetadataProviderBase provider;

    CatalogResults(JdbcConnection connection) throws SQLException {
        this.connection = connection;
        try {
            ConnectionSettings settings = connection.getSettings();
            provider = new CachingMetadataProvider(new GatewayMetadataProvider(settings), settings);
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
    }

    /** Columns named "NAME" (text) or "NAME:type" with a java.sql.Types code. */
    private static ColumnDef[] columns(String... names) {
        ColumnDef[] columns = new ColumnDef[names.length];
        for (int i = 0; i < names.length; i++) {
            int colon = names[i].indexOf(':');
            columns[i] = colon < 0 ? new ColumnDef(names[i], Types.VARCHAR, 0)
                : new ColumnDef(names[i].substring(0, colon), Integer.parseInt(names[i].substring(colon + 1)), 0);
        }
        return columns;
    }

    /** A row of the columns' values, in order (null for no value). */
    private static Row row(ColumnDef[] columns, Object... values) {
        Row row = new Row();
        for (int i = 0; i < columns.length; i++) {
            row.set(columns[i].getName(), values[i] == null ? null : values[i].toString());
        }
        return row;
    }

    private ResultSet result(ColumnDef[] columns, List<Row> rows) {
        return new JdbcResultSet(connection, null, new StatementResult(columns, rows, -1), 0);
    }

    ResultSet tables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        ColumnDef[] columns = columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
            "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
        List<Row> rows = new ArrayList<>();
        try {
            for (TableInfo t : provider.getTables(catalog, schemaPattern, tableNamePattern, types)) {
                rows.add(row(columns, t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription(),
                    null, null, null, null, null));
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    ResultSet columns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        ColumnDef[] columns = columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:4",
            "TYPE_NAME", "COLUMN_SIZE:4", "BUFFER_LENGTH:4", "DECIMAL_DIGITS:4", "NUM_PREC_RADIX:4", "NULLABLE:4",
            "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:4", "SQL_DATETIME_SUB:4", "CHAR_OCTET_LENGTH:4",
            "ORDINAL_POSITION:4", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE:5",
            "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
        List<Row> rows = new ArrayList<>();
        try {
            String table = null;
            int position = 0;
            for (ColumnDef c : provider.getColumns(catalog, schemaPattern, tableNamePattern)) {
                position = c.getTableName().equals(table) ? position + 1 : 1;
                table = c.getTableName();
                if (columnNamePattern != null && !IndexedList.isLike(c.getName(), columnNamePattern)) {
                    continue;
                }
                boolean text = c.getSqlType() == Types.VARCHAR;
                rows.add(row(columns, catalog, connection.getSettings().get("Schema"), table, c.getName(),
                    c.getSqlType(), TypeNameResolver.getTypeName(c, connection.getSettings().getTypeContext()),
                    c.getPrecision(), null, c.getScale(), text ? null : 10,
                    c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls,
                    c.getAttribute("DisplayLabel"), null, null, null, text ? c.getPrecision() : null, position,
                    c.isNullable() ? "YES" : "NO", null, null, null, null, c.isAutoIncrement() ? "YES" : "NO",
                    c.isReadOnly() && !c.isKey() ? "YES" : "NO"));
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    ResultSet primaryKeys(String catalog, String schema, String table) throws SQLException {
        ColumnDef[] columns = columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ:5", "PK_NAME");
        List<Row> rows = new ArrayList<>();
        try {
            for (KeyColumnInfo k : provider.getPrimaryKeys(catalog, schema, table)) {
                rows.add(row(columns, k.getCatalog(), k.getSchema(), k.getTable(), k.getColumn(), k.getKeySeq(), k.getKeyName()));
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    /** Imported (foreign keys of the table) or exported (foreign keys referring to it) keys. */
    ResultSet keys(String catalog, String schema, String table, boolean imported) throws SQLException {
        ColumnDef[] columns = columns(KEY_COLUMNS);
        List<Row> rows = new ArrayList<>();
        try {
            for (KeyInfo k : imported ? provider.getImportedKeys(catalog, schema, table) : provider.getExportedKeys(catalog, schema, table)) {
                KeyColumnInfo pk = k.getPrimaryKey();
                rows.add(row(columns, pk.getCatalog(), pk.getSchema(), pk.getTable(), pk.getColumn(), k.getCatalog(),
                    k.getSchema(), k.getTable(), k.getColumn(), k.getKeySeq(), DatabaseMetaData.importedKeyNoAction,
                    DatabaseMetaData.importedKeyNoAction, k.getKeyName(), pk.getKeyName(),
                    DatabaseMetaData.importedKeyNotDeferrable));
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    /** The table's indexes; the service's only index is its key, which is unique. */
    ResultSet indexInfo(String catalog, String schema, String table, boolean unique) throws SQLException {
        ColumnDef[] columns = columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE:16", "INDEX_QUALIFIER",
            "INDEX_NAME", "TYPE:5", "ORDINAL_POSITION:5", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY:-5", "PAGES:-5",
            "FILTER_CONDITION");
        List<Row> rows = new ArrayList<>();
        try {
            for (KeyColumnInfo k : provider.getIndexColumns(catalog, schema, table)) {
                rows.add(row(columns, k.getCatalog(), k.getSchema(), k.getTable(), false, null, k.getKeyName(),
                    DatabaseMetaData.tableIndexOther, k.getKeySeq(), k.getColumn(), null, null, null, null));
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    /** The SQL functions the driver evaluates whose names match the pattern. */
    ResultSet functions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        ColumnDef[] columns = columns("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE:5",
            "SPECIFIC_NAME");
        List<Row> rows = new ArrayList<>();
        try {
            for (FunctionInfo f : provider.getFunctions(null)) {
                if (functionNamePattern == null || IndexedList.isLike(f.getName(), functionNamePattern)) {
                    rows.add(row(columns, catalog, null, f.getName(), null, DatabaseMetaData.functionNoTable, f.getName()));
                }
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    /** The names of the string functions the driver evaluates, comma-separated. */
    String stringFunctions() throws SQLException {
        try {
            List<String> names = new ArrayList<>();
            for (FunctionInfo f : provider.getFunctions("string")) {
                names.add(f.getName());
            }
            return String.join(",", names);
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
    }

    ResultSet tableTypes() {
        ColumnDef[] columns = columns("TABLE_TYPE");
        List<Row> rows = new ArrayList<>();
        rows.add(row(columns, "TABLE"));
        return result(columns, rows);
    }

    ResultSet schemas(String catalog, String schemaPattern) throws SQLException {
        ColumnDef[] columns = columns("TABLE_SCHEM", "TABLE_CATALOG");
        List<Row> rows = new ArrayList<>();
        try {
            for (SchemaInfo s : provider.getSchemas()) {
                if (schemaPattern == null || IndexedList.isLike(s.getName(), schemaPattern)) {
                    rows.add(row(columns, s.getName(), s.getCatalog()));
                }
            }
        } catch (Exception e) {
            throw SqlErrors.wrap(e);
        }
        return result(columns, rows);
    }

    /** The connection has no catalogs (getCatalog() is null). */
    ResultSet catalogs() {
        return result(columns("TABLE_CAT"), new ArrayList<>());
    }
}
