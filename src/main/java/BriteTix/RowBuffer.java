package BriteTix;

/** The buffer of a statement's rows (QueryContext.createDiskBuffer). */
class RowBuffer extends RecordBuffer {
    RowBuffer(RecordStore store) {
        super(store);
    }
}
