package BriteTix;

/** An expression over a sub-select (a ColumnReference) whose values are worked out once and kept. */
public abstract class ConditionWrapper implements Expression {
    protected final ColumnReference expression;
    protected CompiledCondition cachedCondition;

    protected ConditionWrapper(Expression inner) {
        this.expression = (ColumnReference) inner;
    }

    @Override
    public abstract CompiledCondition evaluate(RowContext ctx) throws Exception;
}
