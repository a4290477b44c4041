package BriteTix;

/** The name the service knows an object by: the table name without its quotes or brackets. */
public class ObjectNameResolver {
    public static String resolve(String tableName, Session session) {
        return StringUtil.normalizeName(tableName);
    }
}
