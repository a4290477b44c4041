package BriteTix;

public interface ExpressionFactory {
    Expression convert(Criteria c) throws Exception;

    /** Builds a planner term's condition for a parameter set: the comparison with the values now bound to it. */
    static Builder createExpression(SortTerm term, int version, QueryContext context) {
        return term::getCriteria;
    }

    interface Builder {
        Criteria build();
    }
}
