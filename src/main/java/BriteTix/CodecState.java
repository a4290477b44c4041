package BriteTix;

/**
 * Holds the buffers and state of one codec run. A state of -1 means nothing has started yet.
 */
public class CodecState implements Cloneable
{
	public CodecState()
	{
		state = -1;
	}

	public void reset()
	{
		dataBuffer.clear();
		headerBuffer.clear();
		trailerBuffer.clear();
		state = -1;
		windowBuffer.clear();
		tempBuffer.clear();
	}

	/**
	 * The copy holds buffers of its own with the same bytes, so that reset on one state leaves the other's alone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		CodecState copy = (CodecState) super.clone();
		copy.dataBuffer = copy(dataBuffer);
		copy.headerBuffer = copy(headerBuffer);
		copy.trailerBuffer = copy(trailerBuffer);
		copy.windowBuffer = copy(windowBuffer);
		copy.tempBuffer = copy(tempBuffer);
		return copy;
	}

	private static Buffer copy(Buffer buffer)
	{
		Buffer copy = new Buffer();
		copy.addAll(buffer.copyRange(0, buffer.size()));
		return copy;
	}

	private Buffer dataBuffer = new Buffer();
	private Buffer headerBuffer = new Buffer();
	private Buffer trailerBuffer = new Buffer();
	private int state;
	private Buffer windowBuffer = new Buffer();
	private Buffer tempBuffer = new Buffer();
}
