package BriteTix;

/** A record kept as read (tag and raw content). */
class SequenceRecord extends BaseRecord {
}
