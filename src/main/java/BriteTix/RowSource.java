package BriteTix;

/** The store a spilling row set writes its rows to. */
interface RowSource extends RecordStore {
    /** The column (by index) of the row (-1: the current one) as a field of this source. */
    default Field getField(int row, int column) {
        return new Field(this, row, column);
    }
}
