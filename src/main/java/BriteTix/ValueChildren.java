package BriteTix;

import java.util.HashMap;

/** The children of an object value: the values under each child's path. */
class ValueChildren extends HashMap<ValuePath, ValueList> {
    public ValueList getValues(ValuePath key) {
        return get(key);
    }
}
