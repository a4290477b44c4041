package BriteTix;

class PacketUtil {
    /** True for a missing record or one with no body. */
    static boolean isEmpty(BinaryRecord record) {
        return record == null || record.getLength() == 0;
    }
}
