package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the conditions of a statement with those of the sub-select in its FROM: each part of the WHERE (joined
 * by AND) that names only plain columns of the sub-select's select list is also put, on those columns, into the
 * sub-select's WHERE, so that the service is asked for fewer rows; the statement keeps its whole WHERE.
 */
class CombineCriteriaVisitor extends ExpressionRewriter {
    private final ModelContext context;
    private final ParentNode statement;
    private SelectStatement inner;
    private boolean combinable;

    CombineCriteriaVisitor(CombineCriteriaVisitor parent, ModelContext context, ParentNode statement) {
        this.context = context;
        this.statement = statement;
    }

    /** Combines what can be; what fails (a part that cannot be moved, the parent visitor's work) is recorded. */
    void combine(ParentNode node, List<Exception> exceptions, NodeVisitor parentVisitor) {
        inner = (SelectStatement) node.getRoot().getSubquery();
        List<Criteria> parts = new ArrayList<>();
        CriteriaHelper.conjuncts(node.getWhere(), parts);
        try {
            for (Criteria part : parts) {
                combinable = true;
                Criteria moved = criteria(part);
                if (!combinable) {
                    exceptions.add(ErrorFactory.create(0, ErrorCategory.SQL, "The condition {0} is not on the columns of the sub-select.", String.valueOf(part)));
                } else {
                    inner.setWhere(inner.getWhere() == null ? moved : new AndOrExpression(inner.getWhere(), LogicalOperator.And, moved));
                }
            }
            parentVisitor.visit(inner);
        } catch (Exception e) {
            exceptions.add(e);
        }
    }

    /** A column of the statement as the sub-select's column it is; any other part that is not a value stops the combining. */
    @Override
    protected ExpressionBase rewrite(ExpressionBase expression) throws Exception {
        if (expression instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression) expression;
            ResultSink derived = statement.getRoot();
            boolean own = column.getTable() == derived
                || (column.getTable() == null && ((ChildNode) statement).getJoins().isEmpty());
            for (FilterField item : inner.getFilterFields()) {
                String name = StringUtil.isEmpty(item.getAlias()) ? item.getColumnName() : item.getAlias();
                if (own && item instanceof ColumnExpression && (context.isCaseInsensitive()
                    ? name.equalsIgnoreCase(column.getColumnName()) : name.equals(column.getColumnName()))) {
                    ColumnExpression target = new ColumnExpression(item.getColumnName());
                    target.setTable(item.getTable());
                    return target;
                }
            }
            combinable = false;
            return expression;
        }
        if (expression instanceof ValueExpression || expression instanceof AndOrExpression || expression instanceof NotExpression
            || (expression != null && (expression.getClass() == ComparisonCriteria.class || expression.getClass() == FilterGroup.class))) {
            return super.rewrite(expression);
        }
        combinable = false;
        return expression;
    }
}
