package BriteTix;

import java.util.List;

/**
 * A planning node that works on the conditions of a statement whose FROM is a sub-select (its projection); the
 * parts it cannot handle are recorded as ignored exceptions and stay where they are.
 */
abstract class CriteriaNode {
    protected final NodeType type;
    protected final ModelContext context;
    protected final List<Exception> exceptions;

    protected CriteriaNode(NodeType type, ModelContext context, List<Exception> exceptions) {
        this.type = type;
        this.context = context;
        this.exceptions = exceptions;
    }

    public abstract void visit(ParentNode criteria, NodeVisitor parentVisitor);

    protected abstract boolean canCombine(ParentNode criteria);

    /**
     * A SELECT whose FROM is a plain sub-select (one SELECT without GROUP BY, aggregates, DISTINCT, LIMIT or OFFSET),
     * whose rows are therefore those of the sub-select's table, one for one.
     */
    protected boolean isCombinable(ParentNode criteria) {
        if (!(criteria instanceof SelectStatement) || criteria.getWhere() == null || criteria.getRoot() == null
            || !(criteria.getRoot().getSubquery() instanceof SelectStatement)) {
            return false;
        }
        SelectStatement inner = (SelectStatement) criteria.getRoot().getSubquery();
        return !inner.isAggregate() && !inner.isDistinct() && inner.getLimit() == null && inner.getOffset() == null
            && inner.getJoins().isEmpty() && (inner.getRoot() == null || !inner.getRoot().isSubquery());
    }
}
