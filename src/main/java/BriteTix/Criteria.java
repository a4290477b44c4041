package BriteTix;

/**
 * A node of a condition or value expression in the syntax tree.
 */
public abstract class Criteria implements ExpressionBase
{
    /**
     * The literal this expression stands for; other expressions give a value of type OBJECT that
     * holds the expression itself.
     */
    public ResolvedValue getValue()
    {
        return new ResolvedValue(ValueType.OBJECT, this);
    }

    public ResolvedValue getResolved()
    {
        return getValue();
    }

    public ResolvedValue resolve()
    {
        return getValue();
    }

    public ResolvedValue getResolvedValue()
    {
        return getValue();
    }

    public boolean hasResolvedValue()
    {
        return getValue().isLiteral();
    }
}
