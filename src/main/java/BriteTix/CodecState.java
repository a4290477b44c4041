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
	 * This is a shallow clone, so the copy shares all five Buffer instances with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	private Buffer dataBuffer = new Buffer();
	private Buffer headerBuffer = new Buffer();
	private Buffer trailerBuffer = new Buffer();
	private int state;
	private Buffer windowBuffer = new Buffer();
	private Buffer tempBuffer = new Buffer();
}
