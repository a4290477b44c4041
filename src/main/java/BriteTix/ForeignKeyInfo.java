package BriteTix;

/** KeyInfo under the name the metadata access interface uses. */
public class ForeignKeyInfo extends KeyInfo {
    public ForeignKeyInfo(KeyColumnInfo primaryKey, String catalog, String schema, String table, String column, int keySeq, String keyName) {
        super(primaryKey, catalog, schema, table, column, keySeq, keyName);
    }
}
