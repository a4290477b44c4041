package BriteTix;

/** A record kept as read (tag and raw content). */
class TrailerBlock extends BaseRecord {
}
