package BriteTix;

/** A text value of the java.sql.Types type given (VARCHAR...). */
class StringValue extends TypedValue {
    private final int sqlType;

    StringValue(String text, int sqlType, boolean national) {
        super(DataTypes.STRING, text);
        this.sqlType = sqlType;
    }

    @Override
    public int getDataType() {
        return sqlType;
    }
}
