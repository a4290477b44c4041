package BriteTix;

/**
 * A comparison with a sub-select, as in "AMOUNT > (SELECT AVG(AMOUNT) FROM APBILL)".
 */
public class NestedExpression extends ComparisonCriteria
{
    public NestedExpression(Criteria left, Operator operator, StatementKey inner)
    {
        super(left, operator, inner);
    }

    public StatementKey getInner()
    {
        return (StatementKey)getRight();
    }
}
