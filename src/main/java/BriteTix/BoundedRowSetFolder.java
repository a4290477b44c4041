package BriteTix;

/** A row set of a known size held in memory. */
class BoundedRowSetFolder<K, V> extends MemoryRowSetFolder<K, V> {
    BoundedRowSetFolder(QueryContext context, int size) {
        super(context);
    }
}
