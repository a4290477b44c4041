package BriteTix;

/** A comparison that treats NULL as a value: "a IS [NOT] DISTINCT FROM b". */
public class NullSafeCriteria extends Criteria {
    private final Criteria left;
    private final Criteria right;
    private final boolean notDistinct;

    public NullSafeCriteria(Criteria left, Criteria right, boolean notDistinct) {
        this.left = left;
        this.right = right;
        this.notDistinct = notDistinct;
    }

    public Criteria getLeft() {
        return left;
    }

    public Criteria getRight() {
        return right;
    }

    public boolean isNotDistinct() {
        return notDistinct;
    }
}
