/*
 * Implements ByteAccessor by delegating both writing a long into a byte range and reading one back
 * to BytePacker.
 */
package BriteTix;

class UnsafeByteAccessor extends ByteAccessor {
    @Override
    public void putBytes(long value, byte[] buffer, int offset,
            int  length) {
        BytePacker.writeLong(value, buffer, offset, length);
    }

     @Override
     public long readLong(byte[] buffer, int offset,
            int length) {
        return BytePacker.readLong(buffer, offset, length);
    }
}
