package BriteTix;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Buffers records in memory or, once a record store is set, forwards them
 * to that store. A virtual skip count hides records already consumed from
 * the store.
 */
class RecordBuffer implements RecordContainer {

    /**
     * Records held in memory while not delegating.
     *
     */
    private final ArrayList<DataRecord> pending = new ArrayList<>();

    /**
     * Optional downstream store that receives records.
     *
     */
    private RecordStore delegate;

    /**
     * Whether the delegate is actively accepting writes.
     *
     */
    private boolean delegateReady;

    /**
     * Set by suspend(); the next clear() then leaves delegation off.
     *
     */
    private boolean suspended;

    /**
     * Number of leading records to virtually skip in the delegate.
     *
     */
    private int skipCount;

    RecordBuffer() {
    }

    /**
     * Constructs a buffer wired to a downstream store.
     *
     * @param delegate target store, may be null
     */
    RecordBuffer(RecordStore delegate) {
        // A null store leaves the buffer in memory mode until setDelegate is called.
        if (delegate != null) {
            this.delegate = delegate;
            delegateReady = true;
        }
    }

    /**
     * Installs a downstream store and activates delegation.
     *
     * @param delegate target store
     */
    void setDelegate(RecordStore delegate) {
        this.delegate = delegate;
        delegateReady = true;
    }

    /**
     * Returns true when the buffer forwards adds to a downstream store.
     */
    boolean isDelegating() {
        return delegate != null && delegateReady;
    }

    @Override
    public void add(DataRecord record) throws Exception {
        if (isDelegating()) {
            delegate.add(record);
        } else {
            pending.add(record);
        }
    }

    @Override
    public int count() {
        if (isDelegating()) {
            // Clamped at zero because the delegate can hold fewer records than were skipped; size
            // 3 with skipCount 5 gives 0, not -2.
            return Math.max(0, delegate.size() - skipCount);
        }
        return pending.size();
    }

    @Override
    public Collection<DataRecord> items() throws Exception {
        if (!isDelegating()) {
            return pending;
        }
        Collection all = delegate.records();
        // The view is built only when something was skipped; otherwise the delegate's collection
        // is returned as is.
        return skipCount > 0 ? new SkippingView(all, skipCount) : all;
    }

    @Override
    public void clear() {
        pending.clear();
        skipCount = 0;
        if (delegate != null) {
            delegate.clear();
            // Delegation resumes after a clear unless suspend() ran since the last clear; the
            // suspended flag is used once and then reset.
            delegateReady = !suspended;
            suspended = false;
        }
    }

    public void addAll(Collection<? extends DataRecord> records) throws Exception {
        for (DataRecord r : records) {
            add(r);
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    /**
     * Clears the delegate and stops forwarding to it.
     *
     */
    void suspend() {
        if (delegate != null) {
            delegate.clear();
            delegateReady = false;
            suspended = true;
        }
    }

    @Override
    public void reset() {
        pending.clear();
        skipCount = 0;
        // Clear and drop the delegate
        if (delegate != null) {
            delegate.clear();
            delegate = null;
        }
        // After reset the buffer stays in memory mode until setDelegate installs a new store.
        delegateReady = false;
    }

    @Override
    public void addIfNotDelegating(DataRecord record) {
        if (!isDelegating()) {
            pending.add(record);
        }
    }

    @Override
    public void addLimited(Collection<DataRecord> records, int limit) throws Exception {
        // Records are dropped entirely when not delegating; nothing is buffered in memory.
        if (!isDelegating()) {
            return;
        }
        int added = 0;
        for (DataRecord r : records) {
            // Post-increment lets exactly limit records through; limit 2 adds records 0 and 1 and
            // stops at the third, and limit 0 or less adds none.
            if (added++ >= limit) {
                break;
            }
            add(r);
        }
    }

    /**
     * Skips leading records. When the delegate is active, only the skip
     * count grows, capped at the delegate's size. When buffering in
     * memory, leading records are removed.
     *
     * @param n number of leading records to skip
     */
    void skip(int n) {
        if (isDelegating()) {
            // Capped at the delegate's current size; size 10, skipCount 8 and n 5 give 10.
            skipCount = Math.min(skipCount + n, delegate.size());
        } else {
            // In memory mode, skipped records are removed for good instead of being counted.
            int toRemove = Math.min(n, pending.size());
            if (toRemove > 0) {
                pending.subList(0, toRemove).clear();
            }
        }
    }

    /**
     * Truncates the buffer to {@code size} entries by removing tail elements.
     * Only effective when not delegating (in-memory mode). No-op when
     * the buffer is already within bounds or backed by a delegate.
     *
     * @param size maximum number of records to retain
     */
    void truncate(int size) {
        if (!isDelegating() && size < pending.size()) {
            // size must not be negative, since subList rejects a negative start index.
            pending.subList(size, pending.size()).clear();
        }
    }

    /**
     * Lightweight view that skips the first {@code skip} elements of a
     * backing collection without buffering. Used by items() to expose
     * delegated records after a virtual skip.
     */
    static class SkippingView extends AbstractCollection<DataRecord> {

        private final Collection<DataRecord> source;
        private final int skip;
        private final int remaining;

        /**
         * Creates a view that exposes {@code source} elements starting
         * at index {@code skip}, counting how many elements are visible.
         */
        SkippingView(Collection<DataRecord> source, int skip) {
            this.source = source;
            this.skip = skip;
            // Computed once here, so size() does not follow later changes to the source, while
            // iterator() always reads the live source.
            this.remaining = Math.max(0, source.size() - skip);
        }

        @Override
        public Iterator<DataRecord> iterator() {
            Iterator it = source.iterator();
            // If the source has fewer than skip elements, the returned iterator is already
            // exhausted.
            for (int i = 0; i < skip && it.hasNext(); i++) {
                it.next();
            }
            return it;
        }

        @Override
        public int size() {
            return remaining;
        }
    }
}
