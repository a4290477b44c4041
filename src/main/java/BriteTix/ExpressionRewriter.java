package BriteTix;

/** Rebuilds a condition part by part (AND/OR, NOT, comparisons, function arguments); subclasses replace the parts they match. */
class ExpressionRewriter {
    protected ExpressionBase rewrite(ExpressionBase expression) throws Exception {
        if (expression instanceof AndOrExpression) {
            AndOrExpression ao = (AndOrExpression) expression;
            return new AndOrExpression(criteria(ao.getLeft()), ao.getOperator(), criteria(ao.getRight()));
        }
        if (expression instanceof NotExpression) {
            return new NotExpression(criteria(((NotExpression) expression).getCondition()));
        }
        if (expression != null && expression.getClass() == ComparisonCriteria.class) {
            ComparisonCriteria cc = (ComparisonCriteria) expression;
            return new ComparisonCriteria(criteria(cc.getLeft()), cc.getOperator(), criteria(cc.getRight()));
        }
        if (expression != null && expression.getClass() == FilterGroup.class) {
            SortCollection<Criteria> operands = new SortCollection<>();
            for (Criteria operand : ((FilterGroup) expression).getOperands()) {
                operands.add(criteria(operand));
            }
            return new FilterGroup(((FilterGroup) expression).getName(), operands);
        }
        return expression;
    }

    /** A condition rewritten (null stays null). */
    Criteria criteria(Criteria c) throws Exception {
        return c == null ? null : (Criteria) rewrite(c);
    }
}
