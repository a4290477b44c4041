package BriteTix;

/**
 * A literal, or a parameter ("?" or "@name") that holds no value until the statement binds one.
 */
public class ValueExpression extends Criteria
{
    private ResolvedValue value;
    private Object parameterKey;

    public ValueExpression(ResolvedValue value)
    {
        this.value = value;
    }

    public ValueExpression(ValueType type, Object value)
    {
        this(new ResolvedValue(type, value));
    }

    /**
     * A parameter: key is the 1-based position of a "?" (an Integer) or the "@name" text.
     */
    static ValueExpression parameter(Object key)
    {
        ValueExpression p = new ValueExpression(ResolvedValue.nullValue());
        p.parameterKey = key;
        return p;
    }

    public Object getParameterKey()
    {
        return parameterKey;
    }

    /**
     * Binds the value of a parameter.
     */
    public void setValue(ResolvedValue value)
    {
        this.value = value;
    }

    @Override
    public ResolvedValue getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        if (parameterKey != null)
        {
            return (parameterKey instanceof Integer) ? "?" + parameterKey : parameterKey.toString();
        }
        if (value.getType() == ValueType.STRING || value.getType() == ValueType.DATETIME)
        {
            return "'" + value.getValue().toString().replace("'", "''") + "'";
        }
        return String.valueOf(value.getValue()).toUpperCase();
    }
}
