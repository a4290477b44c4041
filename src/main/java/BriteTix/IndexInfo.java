package BriteTix;

/** One column of an index, as the metadata access interface names it. */
public class IndexInfo extends KeyColumnInfo {
    public IndexInfo(String catalog, String schema, String table, String column, int keySeq, String keyName) {
        super(catalog, schema, table, column, keySeq, keyName);
    }
}
