package BriteTix;

/** A field handed to a StringExtractor: a column of a result, with the alias of its table. */
public class FieldInfo extends ColumnDef {
    private final String tableAlias;

    public FieldInfo(int index, String catalogName, String schemaName, String tableName, String tableAlias, String name,
            String label, int sqlType, int displaySize, int length, int precision, int scale, boolean key,
            boolean readOnly, boolean autoIncrement, boolean nullable, boolean searchable, boolean caseSensitive,
            boolean foreignKey, String typeName, String className, String defaultValue) {
        super(name, sqlType, length);
        setIndex(index);
        setTableName(tableName);
        setLabel(label);
        setScale(scale);
        setKey(key);
        setReadOnly(readOnly);
        setNullable(nullable);
        this.tableAlias = tableAlias;
    }

    /** The column as a field of the result at the index, under the table, its alias, the name and the label. */
    public static FieldInfo create(int index, String tableName, String tableAlias, String name, String label, ColumnDef column) {
        return new FieldInfo(index, column.getCatalogName(), column.getSchemaName(), tableName, tableAlias, name, label,
                column.getSqlType(), column.getLength(), column.getLength(), column.getPrecision(), column.getScale(),
                column.isKey(), column.isReadOnly(), false, column.isNullable(), true, false, false, null, null, null);
    }

    /** The column the field is of. */
    public ColumnDef getColumn() {
        return this;
    }

    @Override
    public String getTableAlias() {
        return tableAlias;
    }
}
