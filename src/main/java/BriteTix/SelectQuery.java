package BriteTix;

/**
 * The SELECT statement the parser produces; see {@link SelectStatement}.
 */
public class SelectQuery extends SelectStatement
{
    public SelectQuery()
    {
    }
}
