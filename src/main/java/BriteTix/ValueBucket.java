package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** The values of one key, in the order they are added. */
class ValueBucket implements KeyedEntry {
    private final RowKey key;
    private final List<Value> values = new ArrayList<>();

    ValueBucket(int size, boolean ordered, RowKey key) {
        this.key = key;
    }

    @Override
    public void add(Value value) {
        values.add(value);
    }

    public List<Value> getValues() {
        return values;
    }
}
