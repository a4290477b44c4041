package BriteTix;

/** Base of the transfer classes. */
class TransferBase {
    /** A byte count as an int, held at Integer.MAX_VALUE when it is larger. */
    static int toInt(long count) {
        return (int) Math.min(count, Integer.MAX_VALUE);
    }
}
