package BriteTix;

class CompositeHeaderWriter extends BaseRecord
{
	ClearFilter first = new ClearFilter();
	ClearFilter second = new ClearFilter();
	ClearFilter third = new ClearFilter();
	public CompositeHeaderWriter()
	{
		tag = 48;
	}
	
	/**
	 * The three filters are written to a separate buffer and wrapped with the tag, which is copied
	 * out in one write.
	 */
	public void encode(ByteWriter aInOutData) throws CodecException
	{
		ByteWriter cmpWriter = new ByteWriter();
		first.encode(cmpWriter);
		second.encode(cmpWriter);
		third.encode(cmpWriter);
		cmpWriter.wrapWithTag(tag);
		aInOutData.write(cmpWriter.toByteArray());
	}
	
	/**
	 * Parsing stops at the first filter that is not complete and returns its offset. The remainder
	 * is parsed only after all three filters are complete.
	 */
	protected int decodeContent(byte data[], int aInOffset)
	{
		int offset = first.decode(data, aInOffset);
		if(!first.complete)
			return offset;
		offset = second.decode(data, offset);
		if(!second.complete)
			return offset;
		offset = third.decode(data, offset);
		if(!third.complete)
			return offset;
		offset = finishDecode(data, offset);
		return offset;
	}
}
