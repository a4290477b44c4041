package BriteTix;

/** The value an aggregate gathers for one group. */
class AggregateNode extends TypedValue {
    AggregateNode() {
        super(DataTypes.OBJECT, null);
    }

    public void setValue(Object value) {
        setObject(value);
    }
}
