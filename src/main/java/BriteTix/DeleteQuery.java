package BriteTix;

/**
 * GETDELETED FROM table [WHERE ...] [ORDER BY ...]: the deleted records of a table.
 */
public class DeleteQuery extends ChildNode
{
    public DeleteQuery()
    {
        super(null);
        setType(StatementType.GETDELETED);
    }

    /**
     * The value of "RECORDNO = value" among the ANDed conditions of the WHERE clause, or null.
     */
    public Criteria getRecordNoExpression()
    {
        return findRecordNo(getWhere());
    }

    private static Criteria findRecordNo(Criteria c)
    {
        if (c instanceof AndOrExpression && ((AndOrExpression)c).getOperator() == LogicalOperator.And)
        {
            Criteria left = findRecordNo(((AndOrExpression)c).getLeft());
            return (left != null) ? left : findRecordNo(((AndOrExpression)c).getRight());
        }
        if (c instanceof ComparisonCriteria && ((ComparisonCriteria)c).getOperator() == Operator.EQUAL
            && "RECORDNO".equalsIgnoreCase(((ComparisonCriteria)c).getColumnName()))
        {
            return ((ComparisonCriteria)c).getRight();
        }
        return null;
    }
}
