package BriteTix;

/** The in-memory part of a spilling row set. */
class SortedRowBuffer extends RecordBuffer {
}
