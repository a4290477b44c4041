package BriteTix;

/**
 * "[INNER | LEFT | RIGHT] JOIN table ON condition".
 */
public class JoinClause
{
    private final String kind;
    private final ResultSink table;
    private final Criteria condition;

    public JoinClause(String kind, ResultSink table, Criteria condition)
    {
        this.kind = kind;
        this.table = table;
        this.condition = condition;
    }

    /** INNER, LEFT or RIGHT. */
    public String getKind()
    {
        return kind;
    }

    public Criteria getCondition()
    {
        return condition;
    }

    public ResultSink getTable()
    {
        return table;
    }

    @Override
    public String toString()
    {
        return kind + " JOIN " + table + " ON " + condition;
    }
}
