/*
 * Rewrites an IS comparison of a literal against a column into the always-true criteria when that
 * column is a required, non-derived field of its own row or of the current converter row. Field
 * facts come from the MetadataLookup given at construction. Other comparisons come back as they
 * are, without their parts being visited, and every other expression goes to the base rewriter.
 */
package BriteTix;

public class SystemValueRewriter extends ExpressionRewriter {
    private MetadataLookup lookup;

    public SystemValueRewriter(MetadataLookup lookup)
    {
        this.lookup = lookup;
    }

    @Override
    protected ExpressionBase rewrite(ExpressionBase expression) throws Exception
    {
        if (expression instanceof ComparisonCriteria){
            ComparisonCriteria comparison = (ComparisonCriteria) expression;
            if (comparison.getOperator() == Operator.IS &&
                comparison.getLeft().getResolved().isLiteral() &&
                comparison.getRight() instanceof ColumnExpression &&
                referencesSystemField((ColumnExpression) comparison.getRight()))
            {
                return ComparisonCriteria.TRUE_CRITERIA;
            }
            return expression;
        }
        return super.rewrite(expression);
    }

    private boolean referencesSystemField(ColumnExpression expr)
    {
        String colName = expr.getName();
        ResultSink exprSink = expr.getSink();
        if (isRequiredField(exprSink, colName))
            return true;

        ResultSink conv = ValueConverter.current();
        if (conv == null)
            return false;

        // When the current row has the same schema, table and alias as the column's own row, that
        // row was already checked, so the answer is false.
        if (exprSink != null && StringUtil.isEqual(conv.getSchemaName(), exprSink.getSchemaName()) &&
            StringUtil.isEqual(conv.getTableName(), exprSink.getTableName()) &&
            StringUtil.isEqual(conv.getAlias(), exprSink.getAlias()))
        {
            return false;
        }

        if (isRequiredField(conv, colName))
            return true;

        return false;
    }

    /**
     * False for a missing or unbound row; lookup failures are swallowed and read as no columns.
     * The first column whose name matches decides, giving true only when it is required and not
     * derived.
     */
    private boolean isRequiredField(ResultSink row, String field)
    {
        if (row == null || !row.isBound())
            return false;

        ColumnDef[] cols = null;
        try {
            cols = lookup.lookupFields(
                row.getSchemaName(), row.getTableName(), row.getAlias()
            );
        }catch (Exception ex){}

        if (cols != null && cols.length > 0){
            for (int i=0; i<cols.length; i++){
                if (StringUtil.isEqual(field, cols[i].getName())){
                    if (cols[i].isRequired() && !cols[i].isDerived())
                        return true;
                    return false;
                }
            }
        }
        return false;
    }
}
