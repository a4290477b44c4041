package BriteTix;

/** A row set whose rows go to a row source on disk. */
class SpillingRowSetFolder extends RecordBuffer implements RowSetFolder<RowKey, RowData> {
    SpillingRowSetFolder(SortedRowBuffer memory, RowSource source, int size) {
        super(source);
    }
}
