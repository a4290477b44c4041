package BriteTix;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;

/**
 * One column of a table or result: its name, SQL type and sizes, flags, and the service's attributes (such as
 * "other:internalname", "other:isDeleteKey"), whose names match without regard to case.
 */
public class ColumnDef {
    private final String name;
    private String label;
    private String tableName;
    private String schemaName;
    private String catalogName;
    private final int sqlType;
    private int length;
    private int precision;
    private int scale;
    private boolean key;
    private boolean readOnly;
    private boolean nullable = true;
    private boolean autoIncrement;
    private boolean foreignKey;
    private final Hashtable<String, String> attributes = new Hashtable<>();
    private int index = -1;

    public ColumnDef(String name, int sqlType, int length) {
        this.name = name;
        this.sqlType = sqlType;
        this.length = length;
        this.precision = defaultPrecision(sqlType, length);
    }

    /** A text column of a table. */
    public ColumnDef(String name, String tableName) {
        this(name, Types.VARCHAR, 0);
        this.tableName = tableName;
    }

    /** A copy of a column with more attributes. */
    public ColumnDef(ColumnDef column, Map<String, String> attributes) {
        this(column.name, column.sqlType, column.length);
        label = column.label;
        tableName = column.tableName;
        schemaName = column.schemaName;
        catalogName = column.catalogName;
        precision = column.precision;
        scale = column.scale;
        key = column.key;
        readOnly = column.readOnly;
        nullable = column.nullable;
        autoIncrement = column.autoIncrement;
        foreignKey = column.foreignKey;
        this.attributes.putAll(column.attributes);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            setAttribute(e.getKey(), e.getValue());
        }
    }

    private static int defaultPrecision(int sqlType, int length) {
        switch (sqlType) {
            case Types.INTEGER: return 10;
            case Types.BIGINT: return 19;
            case Types.DOUBLE: case Types.FLOAT: return 15;
            case Types.DECIMAL: case Types.NUMERIC: return length > 0 ? length : 38;
            case Types.BOOLEAN: case Types.BIT: return 1;
            case Types.DATE: return 10;
            case Types.TIMESTAMP: return 23;
            default: return length;
        }
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getType() {
        return sqlType;
    }

    public int getDataType() {
        return sqlType;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getNumericPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /** A column every record must have a value in (not nullable). */
    public boolean isRequired() {
        return !nullable;
    }

    /** A column the service derives itself, which a client does not write (read-only). */
    public boolean isDerived() {
        return readOnly;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public String getAttribute(String name) {
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public String getProperty(String name) throws DataException {
        return getAttribute(name);
    }

    /** The object (table) the column belongs to. */
    public String getObjectName() {
        return tableName;
    }

    public String getAttr(String name) {
        return getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The column's position in the column list of its table (FieldMap), -1 when it is in none. */
    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** The label (getLabel) under the name the result fields use. */
    public String getColumnLabel() {
        return getLabel();
    }

    /** The name (getName) under the name the result fields use. */
    public String getColumnName() {
        return getName();
    }

    /** The name the column's table goes by in the statement: without an alias, the table's name. */
    public String getTableAlias() {
        return getTableName();
    }
}
