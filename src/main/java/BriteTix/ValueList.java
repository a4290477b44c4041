package BriteTix;

import java.util.List;

/** A list of values: the values a child of an object value holds. */
class ValueList extends TypedValue {
    ValueList(List<Value> values) {
        super(DataTypes.OBJECT, values);
    }

    public Value get(int index) {
        return valueAt(index);
    }

    @SuppressWarnings("unchecked")
    public Value valueAt(int index) {
        return ((List<Value>) getValue()).get(index);
    }
}
