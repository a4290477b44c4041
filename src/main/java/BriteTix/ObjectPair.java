package BriteTix;

/**
 * A pair of two objects.
 */
public class ObjectPair extends Pair implements Tuple
{
	/**
	 * Holds two objects in the order given.
	 */
	public ObjectPair(Object aInItem1, Object aInItem2)
	{
		super(aInItem1, aInItem2);
		// Every new pair starts in state 0.
		setKind(0);
	}
}
