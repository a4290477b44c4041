/*
 * Caches values under normalized string keys in insertion order, with a FillLevel that tells
 * whether the entries are the complete set. get answers a null key (all values) only when the
 * level is Full. A missing key gives null unless the level is Full, in which case it gives an
 * empty list. remove(null) clears the cache back to Empty, and removing a single key marks it
 * Partial.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FieldValueCache
{
    private String name;
    private Map entries;
    private CacheOwner parent;
    /**
     * Set by the constructor and by remove; put never changes it.
     */
    public FillLevel getValues;
    
    public FieldValueCache(String name, CacheOwner parent) {
        this.name = name;
        this.entries = Collections.synchronizedMap(new LinkedHashMap());
        this.parent = parent;
        this.getValues = FillLevel.Empty;
    }
    
    public void put(String key, Object value) {
        // Both put and get normalize the key, so keys that normalize alike share one entry.
        key = CacheUtil.normalizeKey(key);
        // removing first moves an existing key to the end of the insertion order
        if (this.entries.containsKey(key)) {
            this.entries.remove(key);
            this.entries.put(key, value);
        }
        else {
            this.entries.put(key, value);
        }
    }
    
    public List<Object> get(String key) {
        final List r = new ArrayList();
        if (key == null) {
            // Iterating a synchronizedMap's entry view requires holding the map's own lock.
            synchronized (this.entries) {
                for (final Map.Entry e : (Set<Map.Entry>) this.entries.entrySet()) {
                    r.add(e.getValue());
                }
            }
        }
        else {
            final String normalizedKey = CacheUtil.normalizeKey(key);
            if (this.entries.containsKey(normalizedKey)) {
                r.add(this.entries.get(normalizedKey));
            }
        }
        // A list of all values is returned only from a Full cache, so the caller gets null and has
        // to fetch the rest.
        if (key == null && this.getValues != FillLevel.Full) {
            return null;
        }
        // A key absent from a Full cache gives an empty list, meaning the key is known not to
        // exist; absent from a Partial cache, it gives null.
        if (r.size() == 0 && this.getValues != FillLevel.Full) {
            return null;
        }
        return r;
    }
    
    public void remove(String key) {
        if (key == null) {
            this.entries = Collections.synchronizedMap(new LinkedHashMap());
            this.getValues = FillLevel.Empty;
        }
        else {
            key = CacheUtil.normalizeKey(key);
            // The removal is made on a copy, which then replaces entries.
            final Map map = CacheUtil.copyMap(this.entries);
            map.remove(key);
            this.entries = map;
            this.getValues = FillLevel.Partial;
        }
    }
}
