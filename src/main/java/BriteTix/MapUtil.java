package BriteTix;

import java.util.Hashtable;

/**
 * Hashtable access in which a null value stands for no entry: putting null removes the key.
 */
final class MapUtil {
    private MapUtil() {}

    static void put(Hashtable table, Object key, Object value) {
        if (value == null) {
            table.remove(key);
        } else {
            table.put(key, value);
        }
    }

    static Object get(Hashtable table, Object key) {
        return table.get(key);
    }

    static int size(Hashtable table) {
        return table.size();
    }

    static KeyEnumerator keys(Hashtable table) {
        return new KeyEnumerator(table.keys());
    }
}
