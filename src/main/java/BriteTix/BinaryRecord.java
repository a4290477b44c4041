package BriteTix;

import java.nio.charset.StandardCharsets;

/**
 * An OpenPGP record (a packet or a signature subpacket): a type number, a critical flag and a body. A loaded body is
 * read into the subclass's fields by decodeBody on first use; markModified writes the fields back with encodeBody.
 */
class BinaryRecord {
    protected final DataBuffer body = new DataBuffer();
    protected final TextBuffer text = new TextBuffer();
    private int recordType;
    private boolean critical;
    private boolean decoded = true;
    private int readPos;

    public void setRecordType(int type, boolean critical) {
        this.recordType = type;
        this.critical = critical;
    }

    public int getRecordType() {
        return recordType;
    }

    /** Takes the first count bytes as the body; it is read into fields on first use. */
    public void load(byte[] bytes, int count) {
        body.setBytes(bytes, count);
        decoded = false;
        readPos = 0;
    }

    public byte[] getBytes() {
        return body.getBytes();
    }

    public int getLength() {
        return body.getLength();
    }

    protected void ensureDecoded() {
        if (!decoded) {
            decoded = true;
            readPos = 0;
            decodeBody();
        }
    }

    /** Writes the fields back into the body. */
    public void markModified() {
        ensureDecoded();
        DataBuffer out = new DataBuffer();
        encodeBody(out);
        body.setBytes(out.getBytes(), out.getLength());
    }

    /** Reads the body into fields; a plain record has none. */
    protected void decodeBody() throws CodecException {
    }

    /** Writes the fields as a body; a plain record writes its body. */
    protected void encodeBody(DataBuffer buffer) throws CodecException {
        buffer.appendBytes(body.getBytes(), body.getLength());
    }

    protected void rewind() {
        readPos = 0;
    }

    protected boolean hasRemaining() {
        return readPos < body.getLength();
    }

    /** Reads a big-endian unsigned value of count bytes (at most 4) from the body. */
    protected int readInt(int count) {
        return (int) readNumber(count);
    }

    protected long readLong() {
        return readNumber(8);
    }

    protected void readBytes(DataBuffer out, int count) {
        check(count);
        out.appendBytes(java.util.Arrays.copyOfRange(body.getBytes(), readPos, readPos + count), count);
        readPos += count;
    }

    private long readNumber(int count) {
        check(count);
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (body.getBytes()[readPos++] & 0xFF);
        }
        return value;
    }

    private void check(int count) {
        if (count < 0 || readPos + count > body.getLength()) {
            throw new CodecException("Record body ends before its fields.");
        }
    }

    protected static void writeInt(DataBuffer out, long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            out.appendByte((byte) (value >>> (8 * i)));
        }
    }

    protected static void writeString(DataBuffer out, String value) {
        out.append(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        text.clear();
        text.append("Type: ");
        text.append(recordType);
        text.append(critical ? " (critical)" : "");
        text.append(", length ");
        text.append(body.getLength());
        return text.getText();
    }
}
