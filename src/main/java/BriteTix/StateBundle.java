package BriteTix;

/**
 * Holds four state slots that reset clears together.
 */
public class StateBundle implements Cloneable {
    private StateSlot first = new StateSlot();
    private StateSlot second = new StateSlot();
    private StateSlot third = new StateSlot();
    private StateSlot fourth = new StateSlot();

    public void reset()
    {
        first.clear();
        second.clear();
        third.clear();
        fourth.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
