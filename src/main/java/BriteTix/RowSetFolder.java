package BriteTix;

/** The rows of a row set (QueryContext.openRowSet), held in memory or on disk. */
interface RowSetFolder<K, V> extends RecordContainer {
}
