package BriteTix;

/** The context a statement is evaluated in (as far as the rows need it: how text compares). */
public interface QueryContext {
    boolean isCaseInsensitive();

    /** Two planner terms name the same column: the same table and column, without case unless the case counts. */
    default boolean isEquivalent(SortTerm a, SortTerm b) {
        return isCaseInsensitive() && SortUtil.compare(a.getSource().getName(), b.getSource().getName()) == 0
            && SortUtil.compare(a.getPosition(), b.getPosition()) == 0;
    }
}
