package BriteTix;

/**
 * A pair of two objects.
 */
public class ObjectPair extends AbstractPair implements Tuple {

    /**
     * Holds two objects in the order given.
     */
    public ObjectPair(Object object1, Object object2) {
        super(object1, object2);
    }

}
