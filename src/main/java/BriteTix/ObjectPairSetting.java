package BriteTix;

/**
 * <p>
 * This class contains a pair of objects, and it inherits from pair.</p>
 */
public class ObjectPairSetting extends ObjectPair
{
    public ObjectPairSetting(Object value1, Object value2)
    {
        super(value1, value2);
        // Every instance gets type 1 at construction.
        setKind(1);
    }
}
