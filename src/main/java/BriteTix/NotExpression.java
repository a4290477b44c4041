package BriteTix;

public class NotExpression extends Criteria
{
    private final Criteria condition;

    public NotExpression(Criteria condition)
    {
        this.condition = condition;
    }

    public Criteria getCondition()
    {
        return condition;
    }

    public Criteria getOperand()
    {
        return condition;
    }

    @Override
    public String toString()
    {
        return "NOT " + condition;
    }
}
