package BriteTix;

/** The value of a column in the row. */
public class ColumnValueExpression implements Expression {
    private final String name;

    public ColumnValueExpression(ColumnExpression column) {
        this.name = column.getColumnName();
    }

    public ColumnValueExpression(ColumnReference reference) {
        this.name = reference.getName();
    }

    public String getName() {
        return name;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return ctx.getValue(name);
    }
}
