package BriteTix;

import java.util.HashMap;

/**
 * Maps result sinks to their value entries.
 */
class ValueMap extends HashMap<ResultSink, ValueEntry> {

  /**
   * Calls the passed in {@link ValueEntry#merge(ValueEntry, PropagationMode,
   * ValueContext)} method.
   */
  public static ValueEntry combine(ValueEntry entry1, ValueEntry entry2,
      PropagationMode mode, ValueContext context) throws Exception {
    // Whichever entry is non-null merges the other; if both are null, the result is null.
    ValueEntry newEntry = null;
    if (entry1 != null) {
      newEntry = entry1.merge(entry2, mode, context);
    } else if (entry2 != null) {
      newEntry = entry2.merge(entry1, mode, context);
    }

    return newEntry;
  }

  public static ValueEntry combineNullable(ValueEntry entry1,
      ValueEntry entry2, PropagationMode mode, ValueContext context)
      throws Exception {
    ValueEntry newEntry = null;
    if (entry1 != null) {
      newEntry = entry1.mergeNullable(entry2, mode, context);
    } else if (entry2 != null) {
      // Passes null explicitly, since entry1 is known to be null here.
      newEntry = entry2.mergeNullable(null, mode, context);
    }

    return newEntry;
  }

  /**
   * Adds the passed in {@link ValueEntry} to this map with the given
   * {@link ResultSink} key. If there is already a value entry for the key, it
   * calls the {@link ValueEntry#merge(ValueEntry, PropagationMode,
   * ValueContext)} method.
   */
  public void mergeEntry(ResultSink key, ValueEntry entry,
      ValueContext context) throws Exception {
    if (entry == null) {
      return;
    }

    // A key mapped to null is treated as absent, so the new entry replaces it.
    ValueEntry oldEntry = containsKey(key) ? get(key) : null;
    if (oldEntry == null) {
      put(key, entry);
      return;
    }

    ValueEntry newEntry = combine(oldEntry,
        entry, PropagationMode.ValuePropagation, context);

    // If the merge returns null, the old entry stays in place.
    if (newEntry != null) {
      put(key, newEntry);
    }
  }

  /**
   * Returns the value entry related to the passed in {@link ResultSink} key.
   * The entry is bound to the key if the depth is 0 or greater.
   */
  public ValueEntry resolveEntry(ResultSink key, int depth,
      PropagationMode mode, ValueContext context) throws Exception {
    ValueEntry entry = containsKey(key) ? get(key) : null;

    // Merging with null yields a derived entry, leaving the stored one as it is before it is
    // propagated and bound.
    ValueEntry newEntry = entry == null ? null
        : entry.merge(null, mode, context);

    if (newEntry != null) {
      newEntry = newEntry.propagate(mode);
    }

    // A negative depth returns the entry without binding it to the key.
    if (newEntry != null && depth >= 0) {
      newEntry.bind(key, depth);
    }

    return newEntry;
  }
}
