/*
 * ObjectPair whose kind is set to 4 when it is constructed.
 */
package BriteTix;

public class KindFourPair extends ObjectPair
{
    public KindFourPair(final Object first, final Object second) {
        super(first, second);
        this.setKind(4);
    }
}
