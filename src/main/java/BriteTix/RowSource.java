package BriteTix;

/** The store a spilling row set writes its rows to. */
interface RowSource extends RecordStore {
}
