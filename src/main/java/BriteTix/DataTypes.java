package BriteTix;

/** The kinds of value EXPR computes with. */
public enum DataTypes {
    NULL, NUMBER, STRING, BOOLEAN, DATETIME, OBJECT;

    /** The kinds as a column knows them: a column of no known kind is text. */
    public static final Standard standard = new Standard();

    public static final class Standard {
        public final DataTypes defaultType = STRING;
    }

    /** The java.sql.Types code of the kind. */
    public int getCode() {
        switch (this) {
            case NULL: return java.sql.Types.NULL;
            case NUMBER: return java.sql.Types.NUMERIC;
            case BOOLEAN: return java.sql.Types.BOOLEAN;
            case DATETIME: return java.sql.Types.TIMESTAMP;
            case OBJECT: return java.sql.Types.JAVA_OBJECT;
            default: return java.sql.Types.VARCHAR;
        }
    }
}
