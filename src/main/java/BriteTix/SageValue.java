/*
 * Typed value node whose accessors check a valueType code before using the inherited data: 1
 * string, 2 time, 3 key id, 4 bytes, 5 boolean, 6 time in seconds. A mismatch throws
 * ProcessingException with code 111. toString renders the value after the inherited text, indented
 * by indentLevel tabs.
 */
package BriteTix;

public class SageValue extends ValueNode {

	public SageValue(){
		valueType = 0;
		indentLevel = 1;
	}

    /**
     * Sets tag and type together; one of these must run before any typed accessor, since the
     * constructor leaves valueType 0, which matches none.
     */
    public void setTypedValue( int tag, int type ) {
        setTag(tag);
        valueType = type;
    }

    public void setTypedValueFlag( int tag, int type , boolean flag) {
        setTagWithFlag(tag, flag);
        valueType = type;
    }

    public String getString() {
        checkType(1);
        // Reuses the buffer field, clearing it first so earlier text doesn't carry over.
        buffer.clear();
        FormatUtil.decodeString(buffer, getData(), 0, getDataLength());
        return buffer.getText();
    }

    public long getTime() {
        checkType(2);
        rewind();
        // An empty payload yields FormatUtil's default time instead of a read past the end.
        return hasRemaining() ? readLong() : FormatUtil.defaultTime();
    }

    public void setTime(long value) {
    	TextBuffer obuff = new TextBuffer();
        checkType(2);
        encodeTime(obuff, value);
        setData(obuff.getBytes(), obuff.length());
        markModified();
    }

    public int getTimeSeconds() {
        checkType(6);
        rewind();
        return readInt(4);
    }

    /**
     * @return byte[8].
     */
    public byte[] getKeyId() {
        checkType(3);
        return getData();
    }

    public void setKeyId(byte[] data, int dataLen) {
        checkType(3);
        setData(data, dataLen);
        markModified();
    }

    public byte[] getBytes() {
        checkType(4);
        return getData();
    }

    public int getBytesLength() {
        checkType(4);
        return getDataLength();
    }

    public void setBytes(byte[] data, int dataLen) {
        checkType(4);
        setData(data, dataLen);
        markModified();
    }

    public boolean getBool() {
        checkType(5);
        // Only the first byte counts; Java bytes are signed, so 0x80 and above read as false, and
        // empty data is false.
        return (getDataLength() >= 1 && getData()[0] > 0);
    }

    private void checkType(int type) throws ProcessingException {
        if(type != valueType) {
            throw new ProcessingException(111, "The value type is not match.");
        }
    }


    @Override
    public String toString()
    {
        super.toString();
        output.append("\r\n");
        // The i-- > 0 test runs indentLevel times: 1 gives one tab.
        for (int i = indentLevel; i-- > 0;) {
        	output.append('\t');
        }
        switch(valueType)
        {
        	case 1:
        		output.append("String: ");
        		output.append(getString());
        		break;

        	case 2:
        		output.append("Time: ");
        		FormatUtil.formatDate(getTime(), "dd-MMM-yyyy HH:mm:ss", output);
        		break;

        	case 3:
        		output.append("KeyId: ");
        		FormatUtil.appendHex(getKeyId(), 8, output);
        		break;

        	case 4:
        		output.append("Bytes: ");
        		FormatUtil.appendHex(getBytes(), getBytesLength(), output);
        		break;

        	case 5:
        		output.append("Bool: ");
        		output.append(getBool() ? "True" : "False");
        		break;
        	case 6:
        		output.append("Time(seconds): ");
        		// Masking with 0xffffffffL prints the int as unsigned, so -1 shows as 4294967295.
        		output.append(getTimeSeconds() & 0xffffffffL);
        		break;

			  default:
				output.append("Unknown value type");
        		break;
        }
        return output.getText();
    }
   
    private TextBuffer buffer = new TextBuffer();
    private int valueType;
    
    protected int indentLevel;
}
