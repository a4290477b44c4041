package BriteTix;

/** The header of a record: a RecordItem. */
class RecordHeader extends RecordItem {}
