package BriteTix;

/** A row set held in memory. */
class MemoryRowSetFolder<K, V> extends RecordBuffer implements RowSetFolder<K, V> {
    MemoryRowSetFolder(QueryContext context) {
    }
}
