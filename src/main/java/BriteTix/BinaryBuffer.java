package BriteTix;

import java.io.ByteArrayOutputStream;

/** Reads or writes TLS handshake fields: big-endian 16-bit integers, single bytes and byte strings. */
class BinaryBuffer {
    private final byte[] data;
    private final int start;
    private final int end;
    private int pos;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A reader over bytes[offset, offset + length). */
    public BinaryBuffer(byte[] bytes, int offset, int length) {
        this.data = bytes;
        this.start = offset;
        this.end = offset + length;
        this.pos = offset;
    }

    /** An empty writer. */
    public BinaryBuffer() {
        this(Constants.EMPTY_BYTES, 0, 0);
    }

    /** Reads an unsigned 16-bit integer. */
    public int readInt() {
        byte[] two = readBytes(2);
        return ((two[0] & 0xFF) << 8) | (two[1] & 0xFF);
    }

    public byte readByte() {
        return readBytes(1)[0];
    }

    public byte[] readBytes(int count) {
        if (count < 0 || count > end - pos) {
            throw new CodecException("Truncated data: " + count + " bytes wanted, " + (end - pos) + " left.");
        }
        byte[] result = new byte[count];
        System.arraycopy(data, pos, result, 0, count);
        pos += count;
        return result;
    }

    public int available() {
        return end - pos;
    }

    /** Bytes read so far. */
    public int position() {
        return pos - start;
    }

    /** Writes an unsigned 16-bit integer. */
    public void writeInt(int value) {
        out.write(value >>> 8);
        out.write(value);
    }

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** Writes a one-byte length. */
    public void writeLength(int length) {
        if (length > 255) {
            throw new CodecException("Length " + length + " does not fit one byte.");
        }
        out.write(length);
    }

    public void writeByte(byte value) {
        out.write(value);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
