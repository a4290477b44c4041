package BriteTix;

/** An operator result that is a value (of the type, when known), and whether it may be cached for the row. */
class ValueResult implements OperatorResult {
    private final ValueType type;
    private final Object value;
    private final boolean cacheable;

    ValueResult(ValueType type, Object value, boolean cacheable) {
        this.type = type;
        this.value = value;
        this.cacheable = cacheable;
    }

    public Object getValue() {
        return value;
    }
}
