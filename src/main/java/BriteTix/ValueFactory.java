package BriteTix;

/** The typed value of a Java value. */
class ValueFactory {
    static TypedValue create(Object value) {
        if (value == null) {
            return new TypedValue(DataTypes.NULL, null);
        }
        if (value instanceof Number) {
            return new TypedValue(DataTypes.NUMBER, value);
        }
        if (value instanceof Boolean) {
            return new TypedValue(DataTypes.BOOLEAN, value);
        }
        if (value instanceof DateTime) {
            return new TypedValue(DataTypes.DATETIME, value);
        }
        return new TypedValue(value instanceof String ? DataTypes.STRING : DataTypes.OBJECT, value);
    }
}
