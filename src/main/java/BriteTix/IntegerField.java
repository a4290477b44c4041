package BriteTix;

class IntegerField extends BaseRecord
{
	int value;
	/**
	*create an IntegerField type
	*/
	public IntegerField
	(
	)
	{
		// Tag 2 is stored with the value and written by encode.
		tag = 2;
	}
	
	@Override
	public void encode
	( 
		ByteWriter avw
	)
	throws CodecException
	{
		avw.writeInteger(value, tag);
	}
	
	// decodes a big-endian signed integer of at most four bytes
	@Override
	protected void decodeContent
	(
	)
	{
		if( contentLength > 4 )
		{
			// More than four bytes would not fit an int.
			throw new CodecException( 446, "Error decoding." );
		}
		// The sign of the first byte seeds the value, e.g. bytes FF 7F decode to -129; a zero
		// length still reads content[0].
		value = ( content[0] & 0x80 ) != 0 ? -1 : 0;
		for(int i = 0 ; i < contentLength; i++)
		{
			value = ( value << 8 ) | (content[i] & 0XFF);
		}
	}
}
