package BriteTix;

/** One column of a foreign key: the referring column (as a key column) and the primary key column it refers to. */
public class KeyInfo extends KeyColumnInfo {
    private final KeyColumnInfo primaryKey;

    public KeyInfo(KeyColumnInfo primaryKey, String catalog, String schema, String table, String column, int keySeq, String keyName) {
        super(catalog, schema, table, column, keySeq, keyName);
        this.primaryKey = primaryKey;
    }

    public KeyColumnInfo getPrimaryKey() {
        return primaryKey;
    }
}
