package BriteTix;

/** NOT: NULL stays NULL. */
public class NegatedCondition extends ComparisonExpression {
    private final Expression inner;

    public NegatedCondition(Expression inner) {
        this.inner = inner;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        Object v = inner.evaluate(ctx);
        return v == null ? null : (Object) !isTrue(v);
    }
}
