package BriteTix;

/** A value with its kind. */
public class TypedValue implements Value {
    private final DataTypes type;
    private Object value;

    public TypedValue(DataTypes type, Object value) {
        this.type = type;
        this.value = value;
    }

    public DataTypes getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object getObject() {
        return value;
    }

    @Override
    public void setObject(Object value) {
        this.value = value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public int getDataType() {
        return type.getCode();
    }

    /** The length of a text; -99 (none) for other values. */
    @Override
    public int getPrecision() {
        return value instanceof String ? ((String) value).length() : -99;
    }

    @Override
    public int compareTo(Value other, QueryContext ctx) {
        try {
            return ComparisonExpression.compare(value, other == null ? null : other.getObject(), new EvalContext(ctx != null && !ctx.isCaseInsensitive(), null));
        } catch (DataException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
