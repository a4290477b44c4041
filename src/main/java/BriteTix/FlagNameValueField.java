/*
 * A type-20 record holding a four-byte flags integer plus a name string and a value string. The
 * body is laid out as flags, then the name length and the value length as two-byte integers, then
 * the name bytes and the value bytes; decodeBody reads it back in that same order. Each getter
 * calls ensureDecoded first, so decoded content is read before any field is returned.
 */
package BriteTix;

/** flag, name, value field. */
class FlagNameValueField extends BinaryRecord {
    private int flags;
    private DataBuffer name;
    private DataBuffer value;

    public FlagNameValueField() {
        this.name = new DataBuffer();
        this.value = new DataBuffer();
        setRecordType(20, false);
        flags = 0;
    }

    public int getFlags() {
        ensureDecoded();
        return this.flags;
    }

    public String getName() {
        ensureDecoded();
        return this.name.getString();
    }

    public String getValue() {
        ensureDecoded();
        return this.value.getString();
    }

    @Override
    protected void encodeBody(DataBuffer buffer) throws CodecException {
        // Both strings go into scratch buffers first because their encoded lengths must be written
        // before either body.
        DataBuffer subBuffer = new DataBuffer();
        DataBuffer subBuffer2 = new DataBuffer();

        writeString(subBuffer, this.name.getString());
        writeString(subBuffer2, this.value.getString());

        writeInt(buffer, this.flags, 4);
        writeInt(buffer, subBuffer.getLength(), 2);
        writeInt(buffer, subBuffer2.getLength(), 2);
        buffer.appendBytes(subBuffer.getBytes(), subBuffer.getLength());
        buffer.appendBytes(subBuffer2.getBytes(), subBuffer2.getLength());
    }

    @Override
    protected void decodeBody() throws CodecException {
        this.flags = readInt(4);
        int nameLength = readInt(2);
        int valueLength = readInt(2);

        // Each buffer is cleared before its bytes are read, so content left from an earlier decode
        // does not remain.
        this.name.clear();
        readBytes(this.name, nameLength);

        this.value.clear();
        readBytes(this.value, valueLength);
    }

    @Override
    public String toString() {
        super.toString();

        this.text.append("\r\n\t\t\tFlags: ");
        this.text.append(getFlags());

        this.text.append("\r\n\t\t\tName: ");
        this.text.append(getName());

        this.text.append("\r\n\t\t\tValue: ");
        this.text.append(getValue());

        return this.text.getText();
    }
}
