package BriteTix;

import java.util.Objects;

/**
 * A sub-select used as a value, as in "ID IN (SELECT ...)", or a named statement.
 */
public class StatementKey extends Criteria implements SubqueryExpression
{
    private final String name;
    private final ChildNode query;

    public StatementKey(String name)
    {
        this.name = name;
        this.query = null;
    }

    public StatementKey(ChildNode query)
    {
        this.name = null;
        this.query = query;
    }

    public String getName()
    {
        return name;
    }

    public ChildNode getQuery()
    {
        return query;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof StatementKey) && Objects.equals(name, ((StatementKey)o).name) && query == ((StatementKey)o).query;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, System.identityHashCode(query));
    }

    @Override
    public String toString()
    {
        return (query != null) ? "(SELECT ... FROM " + query.getRoot() + ")" : name;
    }
}
