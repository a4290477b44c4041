package BriteTix;

/**
 * Two objects held in the order given, with an int kind that each subclass sets to tell what the pair holds.
 */
public class Pair {
    private final Object first;
    private final Object second;
    private int kind;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public int getKind() {
        return kind;
    }

    protected void setKind(int kind) {
        this.kind = kind;
    }
}
