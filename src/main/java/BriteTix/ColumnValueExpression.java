package BriteTix;

/** The value of a column in the row. */
public class ColumnValueExpression implements Expression {
    private final String name;
    private final ResultSink table;

    public ColumnValueExpression(ColumnExpression column) {
        this.name = column.getColumnName();
        this.table = column.getTable();
    }

    public ColumnValueExpression(ColumnReference reference) {
        this.name = reference.getName();
        this.table = null;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return ctx.getValue(table, name);
    }
}
