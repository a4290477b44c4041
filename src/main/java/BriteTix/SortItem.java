package BriteTix;

/**
 * An ORDER BY item: an expression and its direction.
 */
public class SortItem implements SortSpec
{
    private final Criteria expression;
    private final SortOrder order;

    public SortItem(Criteria expression, SortOrder order)
    {
        this.expression = expression;
        this.order = order;
    }

    public Criteria getExpression()
    {
        return expression;
    }

    /**
     * The column name, or the text of the expression when it is not a column.
     */
    public String getColumn()
    {
        return (expression instanceof ColumnExpression) ? ((ColumnExpression)expression).getName() : expression.toString();
    }

    public SortOrder getOrder()
    {
        return order;
    }

    @Override
    public String toString()
    {
        return expression + " " + order.name().toUpperCase();
    }
}
