package BriteTix;

import java.util.Map;

/** A copy of a query's column that belongs to the table its key names. */
class KeyedColumn extends ColumnDef {
    private KeyedColumn(ColumnDef column) {
        super(column, Map.of());
    }

    static KeyedColumn create(String name, int dataType, String key, int precision, int scale, ColumnDef source) {
        KeyedColumn column = new KeyedColumn(new ColumnDef(name, dataType, source.getLength()));
        column.setLabel(source.getLabel());
        column.setTableName(key);
        column.setScale(scale);
        return column;
    }
}
