package BriteTix;

class CompositeHeaderWriter extends BaseRecord
{
	ClearFilter first = new ClearFilter();
	ClearFilter second = new ClearFilter();
	ClearFilter third = new ClearFilter();
	public CompositeHeaderWriter()
	{
		recordType = 48;
	}
	
	/**
	 * The three filters and then the record type byte are written to a separate buffer, which is
	 * copied out in one write.
	 */
	public void write(ByteWriter aInOutData) throws CodecException
	{
		ByteWriter cmpWriter = new ByteWriter();
		first.write(cmpWriter);
		second.write(cmpWriter);
		third.write(cmpWriter);
		cmpWriter.writeByte(recordType);
		aInOutData.write(cmpWriter.toByteArray());
	}
	
	/**
	 * Parsing stops at the first filter that is not complete and returns its offset. The remainder
	 * is parsed only after all three filters are complete.
	 */
	protected int parseFields(byte data[], int aInOffset)
	{
		int offset = first.parse(data, aInOffset);
		if(!first.complete)
			return offset;
		offset = second.parse(data, offset);
		if(!second.complete)
			return offset;
		offset = third.parse(data, offset);
		if(!third.complete)
			return offset;
		offset = parseRemainder(data, offset);
		return offset;
	}
}
