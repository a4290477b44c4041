package BriteTix;

public class AndOrExpression extends Criteria
{
    private final Criteria left;
    private final LogicalOperator operator;
    private final Criteria right;

    public AndOrExpression(Criteria left, LogicalOperator operator, Criteria right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria getLeft()
    {
        return left;
    }

    public Criteria getRight()
    {
        return right;
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    public LogicalOperator getLogicalOperator()
    {
        return operator;
    }

    @Override
    public String toString()
    {
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }
}
