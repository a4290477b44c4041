package BriteTix;

import java.nio.charset.StandardCharsets;

/** A growable byte buffer; getBytes gives the backing array, valid up to getLength. */
class DataBuffer {
    private byte[] data = new byte[16];
    private int length;

    public void append(byte[] bytes) {
        appendBytes(bytes, bytes.length);
    }

    public void appendBytes(byte[] bytes, int count) {
        ensureCapacity(length + count);
        System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    public void appendByte(byte value) {
        ensureCapacity(length + 1);
        data[length++] = value;
    }

    public byte[] getBytes() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public void setBytes(byte[] bytes, int count) {
        length = 0;
        appendBytes(bytes, count);
    }

    /** The bytes read as UTF-8. */
    public String getString() {
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    public void clear() {
        length = 0;
    }

    private void ensureCapacity(int needed) {
        if (needed > data.length) {
            byte[] grown = new byte[Math.max(needed, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
    }
}
