package BriteTix;

/** left op right, computed as EXPR computes it (NULL on either side gives NULL). */
public class ArithmeticExpression implements Expression {
    private final Expression left;
    private final ArithmeticOperator op;
    private final Expression right;

    public ArithmeticExpression(Expression left, ArithmeticOperator op, Expression right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return ExpressionEvaluator.apply(op.getType(), ValueFactory.create(left.evaluate(ctx)), ValueFactory.create(right.evaluate(ctx))).getValue();
    }
}
