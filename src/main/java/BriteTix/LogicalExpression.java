package BriteTix;

/** AND and OR with SQL's three-valued logic. */
public class LogicalExpression extends ComparisonExpression {
    private final Expression left;
    private final LogicalOperator op;
    private final Expression right;

    public LogicalExpression(Expression left, LogicalOperator op, Expression right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        Object a = left.evaluate(ctx);
        boolean and = op == LogicalOperator.And;
        if (a != null && isTrue(a) != and) {
            return !and;
        }
        Object b = right.evaluate(ctx);
        if (b != null && isTrue(b) != and) {
            return !and;
        }
        return a == null || b == null ? null : (Object) and;
    }
}
