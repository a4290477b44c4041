package BriteTix;

final class ExprUtil {
    private ExprUtil() {
    }

    /** Whether the criteria is a value (a literal or a parameter marker). */
    static boolean isValueExpression(Criteria c) {
        return c instanceof ValueExpression;
    }
}
