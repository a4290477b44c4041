package BriteTix;

/** A row set of a streaming statement, held in memory. */
class StreamingRowSetFolder<K, V> extends MemoryRowSetFolder<K, V> {
    StreamingRowSetFolder(QueryContext context) {
        super(context);
    }
}
