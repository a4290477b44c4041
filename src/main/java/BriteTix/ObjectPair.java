package BriteTix;

public class ObjectPair extends Pair
{
	public ObjectPair(Object aInItem1, Object aInItem2)
	{
		super(aInItem1, aInItem2);
		// Every new pair starts in state 0.
		setState(0);
	}
}
