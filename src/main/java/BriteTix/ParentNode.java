package BriteTix;

/**
 * A node of the statement tree: the table a statement works on, its field list and its condition.
 */
public abstract class ParentNode implements Cloneable
{
    private ResultSink root;
    private ResultFieldCollection fields = new ResultFieldCollection();
    private Criteria where;

    /**
     * The table of the FROM, INTO or UPDATE clause, or the procedure of an EXEC.
     */
    public ResultSink getRoot()
    {
        return root;
    }

    public ResultSink getResultSink()
    {
        return root;
    }

    void setRoot(ResultSink root)
    {
        this.root = root;
    }

    public String getTableName()
    {
        return (root == null) ? null : root.getTableName();
    }

    /**
     * The select list; for INSERT, UPDATE and EXEC the columns or parameters with their values.
     */
    public ResultFieldCollection getFields()
    {
        return fields;
    }

    public void setFields(SortCollection<FilterField> fields)
    {
        ResultFieldCollection copy = new ResultFieldCollection();
        copy.addAll(fields);
        this.fields = copy;
    }

    public Criteria getWhere()
    {
        return where;
    }

    public Criteria getCriteria()
    {
        return where;
    }

    void setWhere(Criteria where)
    {
        this.where = where;
    }

    public void copyFrom(ParentNode other)
    {
        this.root = other.root;
        this.fields = other.fields;
        this.where = other.where;
    }

    @Override
    public Object clone()
    {
        try
        {
            ParentNode copy = (ParentNode)super.clone();
            copy.setFields(fields);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
