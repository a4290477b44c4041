package BriteTix;

import java.util.List;

/**
 * What {@link SqlParser} reads from a statement text: the statement and its parameters in the
 * order they are written.
 */
public class ParsedQuery
{
    private final ChildNode statement;
    private final List<ValueExpression> parameters;

    public ParsedQuery(ChildNode statement, List<ValueExpression> parameters)
    {
        this.statement = statement;
        this.parameters = parameters;
    }

    public StatementType getType()
    {
        return (statement == null) ? StatementType.UNKNOWN : statement.getType();
    }

    public boolean isEmpty()
    {
        return statement == null;
    }

    public ChildNode getSource()
    {
        return statement;
    }

    public ChildNode getSelection()
    {
        return statement;
    }

    public ChildNode getStatement()
    {
        return statement;
    }

    public ResultSink getTable()
    {
        return (statement == null) ? null : statement.getRoot();
    }

    public ParsedQuery getInsert()
    {
        return (getType() == StatementType.INSERT) ? this : null;
    }

    public ParsedQuery getUpdate()
    {
        return (getType() == StatementType.UPDATE) ? this : null;
    }

    public ParsedQuery getDelete()
    {
        return (getType() == StatementType.DELETE) ? this : null;
    }

    /** The SELECT of the statement (QueryConfig.getStatement().getSelect().getRoot()). */
    public ParsedQuery getSelect()
    {
        return this;
    }

    public ChildNode getRoot()
    {
        return getSource();
    }

    /**
     * The "?" and "@name" parameters; a statement binds them with {@link ValueExpression#setValue}.
     */
    public List<ValueExpression> getParameters()
    {
        return parameters;
    }
}
