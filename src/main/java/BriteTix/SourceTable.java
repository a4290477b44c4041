package BriteTix;

import java.util.ArrayList;

/**
 * A statement as the query model; see {@link ParsedQuery}.
 */
public class SourceTable extends ParsedQuery
{
    public SourceTable(ChildNode statement)
    {
        super(statement, new ArrayList<ValueExpression>());
    }

    public ChildNode getQuery()
    {
        return getStatement();
    }

    /** The conditions of the WHERE clause that are joined by AND, in the order written. */
    public SortCollection<Criteria> getCriteria()
    {
        SortCollection<Criteria> conditions = new SortCollection<Criteria>();
        addConditions(getStatement().getWhere(), conditions);
        return conditions;
    }

    private static void addConditions(Criteria criteria, SortCollection<Criteria> conditions)
    {
        if (criteria instanceof AndOrExpression && ((AndOrExpression) criteria).getOperator() == LogicalOperator.And)
        {
            addConditions(((AndOrExpression) criteria).getLeft(), conditions);
            addConditions(((AndOrExpression) criteria).getRight(), conditions);
        }
        else if (criteria != null)
        {
            conditions.add(criteria);
        }
    }
}
