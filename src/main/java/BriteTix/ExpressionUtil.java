package BriteTix;

final class ExpressionUtil {
    private ExpressionUtil() {
    }

    /** The java.sql.Types type of the column. */
    static int typeOf(ColumnDef column) {
        return column.getSqlType();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
