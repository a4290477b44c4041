package BriteTix;

/** The values a missing column takes. */
final class ValueConstants {
    static final Value NULL_VALUE = new TypedValue(DataTypes.NULL, null);
    static final Value EMPTY_VALUE = new StringValue("", java.sql.Types.VARCHAR, false);

    private ValueConstants() {
    }
}
