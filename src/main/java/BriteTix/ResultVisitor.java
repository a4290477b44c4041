package BriteTix;

/**
 * Walks a query (each SELECT of a union): its table, joins, select list, WHERE and ORDER BY, and the sub-selects a
 * part lets it enter; gives the clause analysis of the query ({@link QueryClauseCollector}). Each visit method
 * says whether to go into the part.
 */
abstract class ResultVisitor extends AbstractVisitor<QueryResult, ColumnResolver> {
    protected ResultVisitor() {
        super(null);
    }

    @Override
    protected void onInitialize(ColumnResolver resolver) {
    }

    /** The query walked; the driver's statements name their own tables, so the walk needs no column resolver. */
    public QueryResult process(QueryNode query) throws Exception {
        visit(query.getModel().getStatement(), null);
        return new QueryClauseCollector((QueryRequest) query);
    }

    @Override
    protected QueryResult handleTyped(TypedNode<ColumnResolver> node, ColumnResolver mc) throws Exception {
        ((ChildNode) node).accept(statement -> walk(statement, mc));
        return null;
    }

    @Override
    protected QueryResult handleNode(Node<ColumnResolver> node, ColumnResolver mc) {
        return null;
    }

    private void walk(ChildNode statement, ColumnResolver mc) throws Exception {
        ResultSink source = statement.getSource();
        visitTable(source);
        if (source != null && source.isSubquery()) {
            BaseQuery derived = new BaseQuery(source.getAlias(), source.getSubquery());
            if (visitQuery(derived)) {
                visit(derived.getContext(), mc);
            }
        }
        for (JoinClause join : statement.getJoins()) {
            visitJoin(join, mc);
        }
        for (FilterField field : statement.getFilterFields()) {
            visitField(field, mc);
        }
        criteria(statement.getWhere(), mc);
        for (SortItem item : statement.getOrderBy()) {
            visitSortItem(item, mc);
        }
    }

    private void criteria(Criteria c, ColumnResolver mc) throws Exception {
        if (c instanceof AndOrExpression || c instanceof NotExpression) {
            if (enterCriteria(c)) {
                if (c instanceof NotExpression) {
                    criteria(((NotExpression) c).getCondition(), mc);
                } else {
                    criteria(((AndOrExpression) c).getLeft(), mc);
                    criteria(((AndOrExpression) c).getRight(), mc);
                }
                leaveCriteria(c);
            }
        } else if (c instanceof ComparisonCriteria && ((ComparisonCriteria) c).getRight() instanceof StatementKey) {
            if (visitNestedCriteria(c, mc)) {
                visit(((StatementKey) ((ComparisonCriteria) c).getRight()).getQuery(), mc);
            }
        } else if (c instanceof ComparisonCriteria) {
            visitCriteria(c, mc);
        } else if (c != null) {
            visitExpression(c, mc);
        }
    }

    protected abstract boolean visitField(FilterField field, ColumnResolver mc);

    protected abstract boolean visitTable(ResultSink table);

    protected abstract boolean visitCriteria(Criteria co, ColumnResolver mc);

    protected abstract boolean enterCriteria(Criteria co);

    protected abstract boolean leaveCriteria(Criteria co);

    protected abstract boolean visitNestedCriteria(Criteria co, ColumnResolver mc);

    protected abstract boolean visitExpression(ExpressionBase ex, ColumnResolver mc);

    protected abstract boolean visitJoin(JoinClause join, ColumnResolver mc);

    protected abstract boolean visitSortItem(SortItem orderBy, ColumnResolver mc);

    protected abstract boolean visitQuery(BaseQuery bq);
}
