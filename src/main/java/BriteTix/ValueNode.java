package BriteTix;

import java.util.Arrays;

/** A signature subpacket holding its value as raw data. */
class ValueNode extends BinaryRecord {
    protected final TextBuffer output = text;

    public void setTag(int tag) {
        setRecordType(tag, false);
    }

    public void setTagWithFlag(int tag, boolean critical) {
        setRecordType(tag, critical);
    }

    public byte[] getData() {
        return Arrays.copyOf(body.getBytes(), body.getLength());
    }

    public int getDataLength() {
        return body.getLength();
    }

    public void setData(byte[] data, int dataLen) {
        load(data, dataLen);
    }

    /** Appends the time as eight big-endian bytes, one character each. */
    protected void encodeTime(TextBuffer out, long time) {
        for (int i = 7; i >= 0; i--) {
            out.append((char) ((time >>> (8 * i)) & 0xFF));
        }
    }
}
