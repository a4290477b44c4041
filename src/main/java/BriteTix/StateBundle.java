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
        StateBundle copy = (StateBundle) super.clone();
        copy.first = copy(first);
        copy.second = copy(second);
        copy.third = copy(third);
        copy.fourth = copy(fourth);
        return copy;
    }

    /** A slot of its own holding the same value, so that reset on one bundle leaves the other's slots alone. */
    private static StateSlot copy(StateSlot slot) {
        StateSlot copy = new StateSlot();
        copy.setValue(slot.value);
        return copy;
    }
}
