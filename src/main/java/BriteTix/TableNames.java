package BriteTix;

/** The driver's own tables under the name the query visitors ask by. */
class TableNames extends TableNameUtil {
    static boolean isSystemTable(String catalog, String schema, String table) {
        return isInternal(table);
    }
}
