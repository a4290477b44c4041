package BriteTix;

/**
 * Packs the low length bytes (1 to 8) of a long into an array, least significant byte first.
 */
final class BytePacker {
    private BytePacker() {
    }

    static void writeLong(long value, byte[] buffer, int offset, int length) {
        for (int i = 0; i < length; i++)
            buffer[offset + i] = (byte) (value >>> (8 * i));
    }

    /** The bytes read as an unsigned value: the bytes above length are zero. */
    static long readLong(byte[] buffer, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++)
            value |= (buffer[offset + i] & 0xFFL) << (8 * i);
        return value;
    }
}
