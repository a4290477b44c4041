package BriteTix;

/**
 * A column, optionally qualified by its table ("V.NAME"); in INSERT, UPDATE and EXEC statements it
 * also carries the value assigned to it.
 */
public class ColumnExpression extends FilterField
{
    private final String qualifier;
    private Criteria value;

    public ColumnExpression(String name)
    {
        this(null, name, null);
    }

    public ColumnExpression(String name, String alias)
    {
        this(null, name, alias);
    }

    public ColumnExpression(String name, Criteria value)
    {
        this(null, name, null);
        this.value = value;
    }

    ColumnExpression(String qualifier, String name, String alias)
    {
        super(name, alias);
        this.qualifier = qualifier;
    }

    /**
     * The table name or alias written before the column, or null.
     */
    String getQualifier()
    {
        return qualifier;
    }

    /**
     * The value assigned to the column (INSERT, UPDATE, EXEC), or null.
     */
    Criteria getAssignedValue()
    {
        return value;
    }

    public ResultSink getSink()
    {
        return getTable();
    }

    /**
     * The name of the table the column belongs to, or null when none is known.
     */
    public String getObjectName()
    {
        return getTableName();
    }

    public String getDisplayName()
    {
        return (getAlias() != null) ? getAlias() : getName();
    }

    @Override
    public ResolvedValue getValue()
    {
        return (value != null) ? value.getValue() : super.getValue();
    }

    @Override
    public String toString()
    {
        return ((qualifier != null) ? qualifier + "." : "") + getName() + ((value != null) ? " = " + value : "");
    }
}
