package BriteTix;

/**
 * Walks a condition or value: AND/OR, NOT, comparisons, lists, function arguments; a sub-select only where
 * canDescend allows. Subclasses look at the fields they meet.
 */
class ExpressionVisitor {
    protected boolean canDescend(ParentNode parent) throws Exception {
        return false;
    }

    protected Criteria visitCriteria(Criteria cond) throws Exception {
        if (cond instanceof AndOrExpression) {
            visitCriteria(((AndOrExpression) cond).getLeft());
            visitCriteria(((AndOrExpression) cond).getRight());
        } else if (cond instanceof NotExpression) {
            visitCriteria(((NotExpression) cond).getCondition());
        } else if (cond instanceof StatementKey) {
            ChildNode query = ((StatementKey) cond).getQuery();
            if (canDescend(query)) {
                for (FilterField field : query.getFilterFields()) {
                    visitField(field);
                }
                visitCriteria(query.getWhere());
            }
        } else if (cond instanceof ComparisonCriteria) {
            visitCriteria(((ComparisonCriteria) cond).getLeft());
            visitCriteria(((ComparisonCriteria) cond).getRight());
        } else if (cond instanceof ListExpression) {
            for (Criteria item : ((ListExpression) cond).getItems()) {
                visitCriteria(item);
            }
        } else if (cond instanceof FilterField) {
            visitField((FilterField) cond);
        }
        return cond;
    }

    protected FilterField visitField(FilterField filter) throws Exception {
        if (filter instanceof FilterGroup) {
            for (Criteria operand : ((FilterGroup) filter).getOperands()) {
                visitCriteria(operand);
            }
        }
        return filter;
    }
}
