package BriteTix;

/** A compiled expression whose value comes from the evaluation context and the row ({@link RowContext}). */
public abstract class ValueSource implements Expression {
    public abstract Object evaluate(EvaluationContext context, DataNode key) throws Exception;

    public abstract ValueType resolveType(EvaluationContext context) throws Exception;

    public abstract boolean isConstant() throws Exception;

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return evaluate(ctx.getEvalContext(), ctx);
    }
}
