package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushdown planner: walks a statement's WHERE, select list, ORDER BY and the rest, asks the hooks which parts
 * the service can take, and reports the support level with the parts left to the driver. By default plain
 * column comparisons, column fields and column sorts are supported; joins, grouping, HAVING and DISTINCT are not.
 */
public abstract class QueryFilterBase {
    protected static final int completeMode = 0;
    protected static final int partialMode = 1;
    protected ConnectionSettings connection;
    protected StatementRequest request;
    protected int processingMode = completeMode;
    private SupportLevel supportLevel = SupportLevel.Complete;
    private final List<Object> unsupported = new ArrayList<>();
    private final List<Object> restrictions = new ArrayList<>();

    /** The connection whose settings and tables the planner consults. */
    public void setConnection(ConnectionSettings connection) {
        this.connection = connection;
    }

    /** Decides on a query: which of its parts the service takes. */
    public FilterResult evaluateQuery(QueryRequest req) throws Exception {
        request = new StatementRequest(req.getCommand().getStatement());
        supportLevel = SupportLevel.Complete;
        unsupported.clear();
        restrictions.clear();
        processingMode = completeMode;
        return processQuery(req.getCommand().getStatement());
    }

    /**
     * Decides on a write statement: by default the service cannot find the records itself (Partial), so the
     * driver selects them first and writes each by its key.
     */
    public FilterResult evaluateStatement(StatementRequest req) throws Exception {
        request = req;
        return new FixedFilterResult(SupportLevel.Partial);
    }

    /** The conditions the service must be sent, as getRestriction named them during the last evaluation. */
    public List<Object> getRestrictions() {
        return restrictions;
    }

    protected FilterResult processQuery(ChildNode query) {
        TableInfo baseTable = new TableInfo();
        baseTable.put("name", query.getTableName());
        Criteria where = query.getWhere();
        if (where != null) {
            collectRestrictions(where, query.getSource());
            int before = unsupported.size();
            if (!isCriteriaSupported(where)) {
                if (unsupported.size() == before) {
                    addUnsupported(where);
                }
                setSupportLevel(SupportLevel.Partial);
            }
        }
        for (FilterField field : query.getFilterFields()) {
            if (!isFieldSupported((SelectField) field, baseTable)) {
                addUnsupported(field);
                setSupportLevel(SupportLevel.Partial);
            }
        }
        for (SortItem sort : query.getOrderBy()) {
            if (!isSortSupported(sort, baseTable)) {
                addUnsupported(sort);
                setSupportLevel(SupportLevel.Partial);
            }
        }
        if (!query.getJoins().isEmpty() || !query.getGroupBy().isEmpty() || query.isDistinct()
            || (query instanceof SelectStatement && ((SelectStatement) query).getHaving() != null)) {
            addUnsupported(query);
            setSupportLevel(SupportLevel.Partial);
        }
        if (processingMode == partialMode) {
            setSupportLevel(SupportLevel.Partial);
        }
        return new FilterResult(supportLevel, unsupported);
    }

    private void collectRestrictions(Criteria criteria, ResultSink table) {
        if (criteria instanceof AndOrExpression) {
            collectRestrictions(((AndOrExpression) criteria).getLeft(), table);
            collectRestrictions(((AndOrExpression) criteria).getRight(), table);
        } else if (criteria instanceof NotExpression) {
            collectRestrictions(((NotExpression) criteria).getOperand(), table);
        } else if (criteria instanceof ComparisonCriteria && ((ComparisonCriteria) criteria).getLeft() instanceof ColumnExpression) {
            try {
                Object restriction = getRestriction((ComparisonCriteria) criteria, table,
                    ((ColumnExpression) ((ComparisonCriteria) criteria).getLeft()).getColumnName());
                if (restriction != null) {
                    restrictions.add(restriction);
                }
            } catch (DataException e) {
                addUnsupported(criteria);
                setSupportLevel(SupportLevel.Partial);
            }
        }
    }

    /** A restriction on a comparison of the field, or null when there is none. */
    protected Object getRestriction(ComparisonCriteria comparison, ResultSink table, String field) throws DataException {
        return null;
    }

    protected boolean isCriteriaSupported(Criteria criteria) {
        TableInfo baseTable = new TableInfo();
        baseTable.put("name", request.getStatement().getTableName());
        return isFilterSupported(criteria, baseTable);
    }

    /** A comparison of a column with a literal or a list of literals, joined by AND, OR and NOT. */
    protected boolean isFilterSupported(Criteria criteria, TableInfo baseTable) {
        if (criteria instanceof AndOrExpression) {
            boolean left = isFilterSupported(((AndOrExpression) criteria).getLeft(), baseTable);
            boolean right = isFilterSupported(((AndOrExpression) criteria).getRight(), baseTable);
            return left && right;
        }
        if (criteria instanceof NotExpression) {
            return isFilterSupported(((NotExpression) criteria).getOperand(), baseTable);
        }
        if (criteria instanceof ComparisonCriteria) {
            ComparisonCriteria comparison = (ComparisonCriteria) criteria;
            if (comparison.getLeft() instanceof ColumnExpression
                && (comparison.getRight() instanceof ValueExpression || comparison.getRight() instanceof ListExpression)) {
                return true;
            }
        }
        addUnsupported(criteria);
        return false;
    }

    protected boolean isFieldSupported(SelectField field, TableInfo baseTable) {
        return field instanceof ColumnExpression || field instanceof WildcardField
            || (field instanceof Criteria && isExpressionSupported((Criteria) field));
    }

    protected boolean isExpressionSupported(Criteria expression) {
        return expression instanceof ColumnExpression || expression instanceof ValueExpression;
    }

    protected boolean isSortSupported(SortItem sort, TableInfo baseTable) {
        return sort.getExpression() instanceof ColumnExpression;
    }

    protected void addUnsupported(Object part) {
        unsupported.add(part);
    }

    /** Lowers the support level (it never rises within one evaluation). */
    protected void setSupportLevel(SupportLevel level) {
        if (level.ordinal() < supportLevel.ordinal()) {
            supportLevel = level;
        }
    }
}
