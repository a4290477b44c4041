package BriteTix;

/**
 * The value side of a planner term: a literal (its type and value), another expression (a column of a join, kept as
 * criteria), or nothing usable (a sub-select or a parameter with no value yet).
 */
class ResolvedKey {
    private final Criteria side;

    ResolvedKey(Criteria side) {
        this.side = side;
    }

    public boolean isUsable() {
        return side instanceof ValueExpression ? ((ValueExpression) side).getValue() != null
            : side instanceof ColumnExpression;
    }

    /** The other side when it is not a literal, else null. */
    public Criteria getCriteria() {
        return side instanceof ValueExpression ? null : side;
    }

    public boolean isNull() {
        return getType() == ValueType.NULL || getValue() == null;
    }

    public ValueType getType() {
        return ((ValueExpression) side).getValue().getType();
    }

    public Object getValue() {
        return ((ValueExpression) side).getValue().getValue();
    }

    /** Orders two literal values (text without case unless the context says so), nulls first. */
    public int compareTo(ResolvedKey other, QueryContext context) {
        if (isNull() || other.isNull()) {
            return isNull() ? (other.isNull() ? 0 : -1) : 1;
        }
        try {
            return ComparisonExpression.compare(getValue(), other.getValue(), new EvalContext(!context.isCaseInsensitive(), null));
        } catch (DataException e) {
            return SortUtil.compare(String.valueOf(getValue()), String.valueOf(other.getValue()));
        }
    }
}
