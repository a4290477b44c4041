package BriteTix;

import java.util.HashMap;

/** The entries of an aggregate's group by key. */
class KeyedMap extends HashMap<RowKey, KeyedEntry> {
    private final AggregateFunction context;

    KeyedMap(AggregateFunction context) {
        this.context = context;
    }
}
