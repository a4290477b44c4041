package BriteTix;

/**
 * Reads and writes a long as length bytes of an array at an offset.
 */
abstract class ByteAccessor {
    public abstract void putBytes(long value, byte[] buffer, int offset, int length);

    public abstract long readLong(byte[] buffer, int offset, int length);
}
