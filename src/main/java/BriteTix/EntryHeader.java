package BriteTix;

/*
 * This class represents an entry header
 */
class EntryHeader
{
	public int version = 0;

	public byte[] name = Constants.EMPTY_BYTES;
	
	public byte[] payload = Constants.EMPTY_BYTES;

	public int count = 0;

	public byte kind = 0;

	/*
	 * Header extensions
	 */
	public ExtensionList extensions = new ExtensionList();

	/*
	 * Reads the header from bytes at startOffset[0] and advances startOffset[0] past it
	 */
	public void parse(byte[] bytes, int[] startOffset)
	{

		BinaryBuffer reader = new BinaryBuffer(bytes, startOffset[0], bytes.length - startOffset[0]);

		version = reader.readInt();

		// The name is a fixed 32 bytes; the payload length is one byte before it.
		name = reader.readBytes(32);
		payload = reader.readBytes(reader.readByte());

		count = reader.readInt();
		kind = reader.readByte();

		// extensions follow when enough bytes remain
		if (reader.available() >= 2)
		   extensions.read(reader);

		// Moves the caller's offset by the bytes read, so headers can be parsed back to back.
		startOffset[0] += reader.position();
	}

	/**
	 * Returns the header serialized as bytes
	 */
	public byte[] serialize()
	{
		BinaryBuffer res = new BinaryBuffer();

		res.writeInt(version);

		// 32 byte entry name
		res.write(name);

		// payload length, 0 when missing
		if (payload != null && payload.length > 0) {
			res.writeLength(payload.length);
			res.write(payload);
		}
		else
			res.writeLength(0);

		res.writeInt(count);

		res.writeByte(kind);

		res.write(extensions.toBytes());

		return res.toByteArray();
	}

	public boolean hasExtension(int id)
	{
		return extensions.contains(id);
	}

	/**
	 * The length of the entry, or version when the extension is missing
	 */
	public int getLength()
	{

		// Without extension 43 the version field is returned as the length.
		Extension ext = extensions.find(43);

		return ext == null ? version : ext.getLength();
	}

	/*
	 * The entry index, or -1
	 */
	public int getIndex()
	{
		Extension ext = extensions.find(41);

		return ext == null ? -1 : ext.getIndex();
	}

	/*
	 * The entry offset, or -1
	 */
	public int getOffset()
	{
		// Extension 51 supplies both the offset and the extra item.
		Extension ext = extensions.find(51);
		return ext == null ? -1 : ext.getOffset();
	}

	/*
	 * Returns an extra item, if provided
	 */
	public ExtraItem getExtra()
	{

		Extension ext = extensions.find(51);

		return ext == null ? null : ext.getExtra();
	}

	/*
	 * Returns an extra array of bytes for this entry, if provided
	 */
	public byte[] getBytes() {
        Extension ext = extensions.find(44);
		return ext == null ? Constants.EMPTY_BYTES : ext.getBytes();
	}

}
