package BriteTix;

/** A value with its kind. */
public class TypedValue {
    private final DataTypes type;
    private final Object value;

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
}
