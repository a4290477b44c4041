package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT [DISTINCT] [TOP n] fields FROM table [joins] [WHERE] [GROUP BY] [HAVING] [ORDER BY]
 * [LIMIT n [OFFSET m]].
 */
public class SelectStatement extends ChildNode
{
    private Criteria having;

    public SelectStatement()
    {
        super(null);
        setType(StatementType.SELECT);
    }

    public Criteria getHaving()
    {
        return having;
    }

    void setHaving(Criteria having)
    {
        this.having = having;
    }

    /**
     * The FROM table and the joined tables.
     */
    public List<ResultSink> getSources()
    {
        List<ResultSink> sources = new ArrayList<ResultSink>();
        if (getRoot() != null)
        {
            sources.add(getRoot());
        }
        for (JoinClause join : getJoins())
        {
            sources.add(join.getTable());
        }
        return sources;
    }

    public int getMaxRows()
    {
        return getLimitValue();
    }

    public ResultFieldCollection getSelectItems()
    {
        return getFields();
    }

    public boolean hasAggregate()
    {
        return isAggregate();
    }

    /**
     * True when the select list holds "*".
     */
    public boolean isSelectAll()
    {
        for (FilterField field : getFields())
        {
            if (field instanceof WildcardField)
            {
                return true;
            }
        }
        return false;
    }
}
