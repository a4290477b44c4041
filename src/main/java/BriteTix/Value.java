package BriteTix;

/** A value of the operand model: a TypedValue; the value of an object is its children (a ValueChildren). */
class Value extends TypedValue {
    Value(DataTypes type, Object value) {
        super(type, value);
    }

    public Object getChildren() {
        return getValue();
    }
}
