package BriteTix;

/**
 * One side of a condition as the planner keys it: the column (its table and name, the position) compared in a
 * comparison, with the value it is compared with.
 */
class SortTerm {
    private final ComparisonCriteria criteria;
    private Criteria expression;
    private int appliedValue = Integer.MIN_VALUE;
    private int limit;

    SortTerm(ComparisonCriteria criteria) {
        this.criteria = criteria;
        this.expression = criteria;
    }

    public ComparisonCriteria getCriteria() {
        return criteria;
    }

    /** The table of the column; a column with no table prefix belongs to the statement's own table (no name). */
    public ResultSink getSource() {
        ResultSink source = criteria.getSource();
        return source != null ? source : ResultSink.forTable(null);
    }

    /** The column's name. */
    public String getPosition() {
        return criteria.getColumnName();
    }

    public ResolvedKey getKey() {
        return new ResolvedKey(criteria.getRight());
    }

    public boolean isAggregate() {
        return criteria.getLeft() instanceof FilterGroup && FunctionNames.isAggregate(((FilterGroup) criteria.getLeft()).getName());
    }

    /** Orders two terms by the values they are compared with (text without case unless the context says so). */
    public int compareTo(SortTerm other, QueryContext context) {
        return getKey().compareTo(other.getKey(), context);
    }

    public int getAppliedValue() {
        return appliedValue;
    }

    /** The term's condition as built for a parameter set. */
    public void setExpression(Criteria expression) {
        this.expression = expression;
    }

    public Criteria getExpression() {
        return expression;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public SortTerm copy() {
        SortTerm copy = new SortTerm(criteria);
        copy.expression = expression;
        copy.appliedValue = appliedValue;
        copy.limit = limit;
        return copy;
    }
}
