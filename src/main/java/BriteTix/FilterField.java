package BriteTix;

/**
 * A named expression that can stand in a select list: a column, a function call, "*" or a
 * constant.
 */
public abstract class FilterField extends Criteria implements SelectField
{
    private String name;
    private String alias;
    private Criteria parent;
    private ResultSink table;

    protected FilterField(String name, String alias)
    {
        this.name = name;
        this.alias = alias;
    }

    public String getName()
    {
        return name;
    }

    public String getColumnName()
    {
        return name;
    }

    /** The name of the field a REST query asks for. */
    public String getFieldName()
    {
        return getColumnName();
    }

    public String getAlias()
    {
        return alias;
    }

    void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * The function call this field is an argument of, or null.
     */
    public Criteria getParent()
    {
        return parent;
    }

    void setParent(Criteria parent)
    {
        this.parent = parent;
    }

    /**
     * The table the field belongs to, or null when none is known.
     */
    /** The column information the field carries; a field of the parse tree carries none. */
    public FieldInfo getInfo()
    {
        return null;
    }

    public ResultSink getTable()
    {
        return table;
    }

    void setTable(ResultSink table)
    {
        this.table = table;
    }

    @Override
    public ResultSink getSource()
    {
        return table;
    }

    public String getTableName()
    {
        return (table == null) ? null : table.getTableName();
    }
}
