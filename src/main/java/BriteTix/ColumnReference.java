package BriteTix;

/**
 * A reference to a column (the type ResultHandler.accepts takes): the column a statement key names, or the values
 * of the sub-select it holds.
 */
public class ColumnReference extends Criteria implements Expression {
    private final StatementKey key;

    public ColumnReference(StatementKey key) {
        this.key = key;
    }

    public StatementKey getOperand() {
        return key;
    }

    public String getName() {
        return key.getName();
    }

    /** The table of the sub-select the key holds; null for a named column. */
    public ResultSink getTable() {
        return key.getQuery() == null ? null : key.getQuery().getRoot();
    }

    public String getColumn() {
        return key.getName();
    }

    /** Whether the column is of an enclosing statement: the parser gives no such references. */
    public boolean isOuter() {
        return false;
    }

    /** The value of the named column in the row. */
    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return ctx.getValue(key.getName());
    }
}
