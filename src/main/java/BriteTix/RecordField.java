package BriteTix;

/** One field of a record: a RecordItem. */
class RecordField extends RecordItem {}
