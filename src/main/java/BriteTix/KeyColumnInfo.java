package BriteTix;

/** One column of a table's key (primary key or index): the table, the column, its place in the key and the key's name. */
public class KeyColumnInfo {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String column;
    private final int keySeq;
    private final String keyName;

    public KeyColumnInfo(String catalog, String schema, String table, String column, int keySeq, String keyName) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.keySeq = keySeq;
        this.keyName = keyName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public int getKeySeq() {
        return keySeq;
    }

    public String getKeyName() {
        return keyName;
    }
}
