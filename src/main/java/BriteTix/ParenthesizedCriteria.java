package BriteTix;

/** An expression in parentheses. */
public class ParenthesizedCriteria extends Criteria {
    private final Criteria inner;

    public ParenthesizedCriteria(Criteria inner) {
        this.inner = inner;
    }

    public Criteria getInner() {
        return inner;
    }
}
