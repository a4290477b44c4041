package BriteTix;

/** An optional record marked by its own tag byte; the content is kept as read. */
class FlagField extends BaseRecord {
    public void setFlag(int flag) {
        tag = flag;
    }
}
