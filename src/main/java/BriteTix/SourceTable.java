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

    /** The statement, whose select list, WHERE and ORDER BY a REST request is built from. */
    public ParentNode getColumns()
    {
        return getStatement();
    }

    public ChildNode getQuery()
    {
        return getStatement();
    }

    public ParentNode getFilter()
    {
        return getStatement();
    }

    /** The SET list of an UPDATE, else null. */
    public ResultFieldCollection getUpdates()
    {
        return getType() == StatementType.UPDATE ? getStatement().getFields() : null;
    }

    private BulkData bulkData;

    /** The keys a bulk write works on, or null when the statement's WHERE names one record. */
    public BulkData getBulkData()
    {
        return bulkData;
    }

    public void setBulkData(BulkData bulkData)
    {
        this.bulkData = bulkData;
    }

    /** The conditions of the WHERE clause that are joined by AND, in the order written. */
    public SortCollection<Criteria> getCriteria()
    {
        return CriteriaHelper.conjuncts(getStatement().getWhere(), new SortCollection<Criteria>());
    }
}
