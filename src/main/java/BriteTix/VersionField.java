package BriteTix;

/** A record kept as read (tag and raw content). */
class VersionField extends BaseRecord {
}
