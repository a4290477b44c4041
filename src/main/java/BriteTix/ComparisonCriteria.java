package BriteTix;

/**
 * "left operator right", for example "NAME LIKE 'A%'", "ID IN (1, 2)" or "DUE IS NULL".
 */
public class ComparisonCriteria extends Criteria
{
    /**
     * A comparison that always holds, put where a condition was found to be true.
     */
    public static final ComparisonCriteria TRUE_CRITERIA = new ComparisonCriteria(
        new ValueExpression(ValueType.NUMBER, 1), Operator.EQUAL, new ValueExpression(ValueType.NUMBER, 1), "PREDICT TRUE");

    private final Criteria left;
    private final Operator operator;
    private final Criteria right;
    private final String predicate;

    public ComparisonCriteria(Criteria left, Operator operator, Criteria right)
    {
        this(left, operator, right, null);
    }

    private ComparisonCriteria(Criteria left, Operator operator, Criteria right, String predicate)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.predicate = predicate;
    }

    public Criteria getLeft()
    {
        return left;
    }

    public Criteria getRight()
    {
        return right;
    }

    public Operand getRightOperand()
    {
        return right;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public String getOperatorText()
    {
        return operator.getText();
    }

    public String getOperatorName()
    {
        return operator.name();
    }

    /**
     * "PREDICT TRUE" for {@link #TRUE_CRITERIA}, otherwise null.
     */
    public String getPredicate()
    {
        return predicate;
    }

    /**
     * The column compared, when the left side is one.
     */
    public String getColumnName()
    {
        return (left instanceof ColumnExpression) ? ((ColumnExpression)left).getColumnName() : null;
    }

    @Override
    public ResultSink getSource()
    {
        return left.getSource();
    }

    @Override
    public Object getLeftOperand()
    {
        return getColumnName();
    }

    @Override
    public String toString()
    {
        return "(" + left + " " + operator.getText() + " " + right + ")";
    }
}
