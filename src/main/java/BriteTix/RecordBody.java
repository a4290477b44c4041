package BriteTix;

/** A record kept as read (tag and raw content). */
class RecordBody extends BaseRecord {
}
