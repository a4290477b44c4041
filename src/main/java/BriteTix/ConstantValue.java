package BriteTix;

/** A value a statement gives as a constant (a literal or a parameter), with its text and java.sql.Types type. */
class ConstantValue extends TypedValue {
    static final ConstantValue NULL_VALUE = new ConstantValue(null, null, java.sql.Types.NULL, false);

    private final String text;
    private final int sqlType;
    private final boolean userDateFormat;

    ConstantValue(Object value, String text, int sqlType, boolean userDateFormat) {
        super(ValueFactory.create(value).getType(), value);
        this.text = text;
        this.sqlType = sqlType;
        this.userDateFormat = userDateFormat;
    }

    @Override
    public int getDataType() {
        return sqlType;
    }

    @Override
    public String toString() {
        return text != null ? text : String.valueOf(getObject());
    }
}
