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

    /**
     * The table the expression reads from, or null; for a comparison, that of its left side.
     */
    public ResultSink getSource()
    {
        return null;
    }

    /**
     * The name of the column on the left of a comparison, or null.
     */
    public Object getLeftOperand()
    {
        return null;
    }
}
