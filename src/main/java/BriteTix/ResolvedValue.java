package BriteTix;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The value an expression stands for: a literal of a {@link ValueType}, or, with type OBJECT, an
 * expression (a column, a function...) that only a row can give a value to.
 */
public class ResolvedValue
{
    private final ValueType type;
    private final Object value;
    private final Integer typeCode;

    public ResolvedValue(ValueType type, Object value)
    {
        this(type, value, null);
    }

    /**
     * typeCode is the java.sql.Types code of the literal, for example DATE for {d '2020-01-31'};
     * null takes the code from the type and the value.
     */
    public ResolvedValue(ValueType type, Object value, Integer typeCode)
    {
        this.type = type;
        this.value = value;
        this.typeCode = typeCode;
    }

    public static ResolvedValue nullValue()
    {
        return new ResolvedValue(ValueType.NULL, null);
    }

    public ValueType getType()
    {
        return type;
    }

    public ValueType getValueType()
    {
        return type;
    }

    public int getTypeCode()
    {
        if (typeCode != null)
        {
            return typeCode;
        }
        switch (type)
        {
            case BOOLEAN: return Types.BOOLEAN;
            case DATETIME: return Types.TIMESTAMP;
            case STRING: return Types.VARCHAR;
            case NULL: return Types.NULL;
            case NUMBER: return (value instanceof Integer) ? Types.INTEGER : (value instanceof Long) ? Types.BIGINT : Types.DECIMAL;
            case ARRAY: return Types.ARRAY;
            default: return Types.JAVA_OBJECT;
        }
    }

    public Object getValue()
    {
        return value;
    }

    public Object getObject()
    {
        return value;
    }

    public ResolvedValue getResolved()
    {
        return this;
    }

    public boolean isLiteral()
    {
        return type != ValueType.OBJECT;
    }

    public String asString(String defaultValue)
    {
        return (value == null || !isLiteral()) ? defaultValue : value.toString();
    }

    public int asInt(int defaultValue)
    {
        if (value instanceof Number)
        {
            return ((Number)value).intValue();
        }
        try
        {
            return (value == null || !isLiteral()) ? defaultValue : new BigDecimal(value.toString().trim()).intValueExact();
        }
        catch (ArithmeticException | NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public int getInt(int defaultValue)
    {
        return asInt(defaultValue);
    }

    public int toInt(int defaultValue)
    {
        return asInt(defaultValue);
    }

    public boolean asBoolean(boolean defaultValue)
    {
        if (value instanceof Boolean)
        {
            return (Boolean)value;
        }
        String text = asString("").trim();
        if (text.equalsIgnoreCase("true") || text.equals("1"))
        {
            return true;
        }
        return (text.equalsIgnoreCase("false") || text.equals("0")) ? false : defaultValue;
    }

    @Override
    public String toString()
    {
        return type + ":" + value;
    }

    public DateTime asDateTime(DateTime defaultValue) throws DataException
    {
        if (value instanceof DateTime)
        {
            return (DateTime)value;
        }
        return (value == null || !isLiteral()) ? defaultValue : DateTime.parse(value.toString().trim());
    }

    public BigDecimal asNumber(BigDecimal defaultValue)
    {
        if (value instanceof BigDecimal)
        {
            return (BigDecimal)value;
        }
        try
        {
            return (value == null || !isLiteral()) ? defaultValue : new BigDecimal(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
