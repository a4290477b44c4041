package BriteTix;

/** The store a spilling row set writes its rows to. */
interface RowSource extends RecordStore {
    /** The column (by index) of the row (-1: the current one) as a field of this source. */
    /** The value of the column (by index) of the current row; a store of records has no current row. */
    default Value getValue(int column) throws Exception {
        throw new UnsupportedOperationException("A row store gives no values by column.");
    }

    default Field getField(int row, int column) {
        return new Field(this, row, column);
    }
}
