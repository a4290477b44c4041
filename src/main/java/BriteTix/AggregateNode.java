package BriteTix;

/** The value an aggregate gathers for one group. */
class AggregateNode extends Value {
    private Object value;

    AggregateNode() {
        super(DataTypes.OBJECT, null);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
