package BriteTix;

/**
 * Optimizer condition that defers computation of results.
 */
public final class LazyCachedResult extends ConditionWrapper {
    /**
     * Constructs an instance with the given inner condition.
     */
    public LazyCachedResult(Expression inner) {
        super(inner);
    }

    /**
     * Lazily builds and caches the condition for a single-column subquery.
     */
    @Override
    public CompiledCondition evaluate(RowContext ctx) throws Exception {
        // Built once and reused for every later row; no cached value is kept when the subquery has
        // more than one sort field, so this returns null in that case.
        if (cachedCondition == null) {
            SubqueryExpression stmt = (SubqueryExpression) expression.getOperand();
            ChildNode node = stmt.getQuery();
            SortCollection orderBy = node.getSortFields();

            if (orderBy.size() == 1) {
                FilterField orderField = (FilterField) orderBy.get(0);

                // Only when the row context cannot resolve the field is the inner query run, and
                // its distinct values become the context.
                if (ctx.findValue(orderField) == null) {
                    // Single column, execute inner query
                    Session session = (Session) ctx.getSession();
                    String[] columns = collectValues(node, session);
                        
                    ctx = new ValueListContext(session, node, columns);
                }

                cachedCondition = new ExpressionConverter().forField(orderField).convert(ctx);
            }
        }

        return cachedCondition;
    }

    /**
     * Executes a copy of the child query and returns the fetched values.
     */
    private static String[] collectValues(ChildNode query, Session session) throws Exception {
        // Works on a clone so forcing DISTINCT does not change the shared subquery node.
        query = (ChildNode) query.clone();
        query.setQueryMode(QueryMode.DISTINCT);

        ResultCursor cur = null;

        try {
            cur = session.getExecutor().execute(new QueryRequest(session, new TableSelect(new SourceTable(query), 1)), null, 2);
            return cur.getValues();
        } finally {
            if (cur != null) {
                cur.release();
            }
        }
    }
}
