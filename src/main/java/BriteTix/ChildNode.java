package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * One statement: SELECT (see {@link SelectStatement}), INSERT, UPDATE, DELETE, GETDELETED (see
 * {@link DeleteQuery}) or EXEC, with the clauses the parser read.
 */
public class ChildNode extends ParentNode implements TypedNode<ColumnResolver>
{
    private final ParentNode parent;
    private StatementType type = StatementType.UNKNOWN;
    private List<JoinClause> joins = new ArrayList<JoinClause>();
    private boolean distinct;
    private SortCollection<Criteria> groupBy = new SortCollection<Criteria>();
    private SortCollection<SortItem> orderBy = new SortCollection<SortItem>();
    private Criteria limit;
    private Criteria offset;
    private List<ResultFieldCollection> rows = new ArrayList<ResultFieldCollection>();

    public ChildNode(ParentNode parent)
    {
        this.parent = parent;
    }

    public ParentNode getParent()
    {
        return parent;
    }

    public StatementType getType()
    {
        return type;
    }

    /** The node a planner decides on: the statement itself. */
    public ParentNode getTarget()
    {
        return this;
    }

    public StatementType getOperation()
    {
        return type;
    }

    void setType(StatementType type)
    {
        this.type = type;
    }

    public ResultSink getSource()
    {
        return getRoot();
    }

    public List<JoinClause> getJoins()
    {
        return joins;
    }

    /**
     * The select list; see {@link #getFields()}.
     */
    public ResultFieldCollection getFilterFields()
    {
        return getFields();
    }

    /**
     * The fields a sub-select gives its enclosing statement: its select list.
     */
    public ResultFieldCollection getSortFields()
    {
        return getFields();
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    /**
     * True with a GROUP BY list or an aggregate function in the select list.
     */
    public boolean isAggregate()
    {
        if (!groupBy.isEmpty())
        {
            return true;
        }
        for (FilterField field : getFields())
        {
            if (field instanceof AggregateField)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The GROUP BY list, empty without one.
     */
    public SortCollection<Criteria> getGroupBy()
    {
        return groupBy;
    }

    void setGroupBy(SortCollection<Criteria> groupBy)
    {
        this.groupBy = groupBy;
    }

    /**
     * The ORDER BY list, empty without one.
     */
    public SortCollection<SortItem> getOrderBy()
    {
        return orderBy;
    }

    void setOrderBy(SortCollection<SortItem> orderBy)
    {
        this.orderBy = orderBy;
    }

    /**
     * The row count of LIMIT or TOP, or null without one.
     */
    public Criteria getLimit()
    {
        return limit;
    }

    public Criteria getTop()
    {
        return limit;
    }

    void setLimit(Criteria limit)
    {
        this.limit = limit;
    }

    public Criteria getOffset()
    {
        return offset;
    }

    /**
     * The row count of LIMIT or TOP, or -1 without one.
     */
    public int getLimitValue()
    {
        return (limit == null) ? -1 : limit.getValue().asInt(-1);
    }

    /**
     * The row count of OFFSET, or -1 without one.
     */
    public int getOffsetValue()
    {
        return (offset == null) ? -1 : offset.getValue().asInt(-1);
    }

    void setOffset(Criteria offset)
    {
        this.offset = offset;
    }

    /**
     * The rows of an INSERT ... VALUES (...), (...); the first one is also {@link #getFields()}.
     */
    public List<ResultFieldCollection> getRows()
    {
        return rows;
    }

    @Override
    public void copyFrom(ParentNode other)
    {
        super.copyFrom(other);
        if (other instanceof ChildNode)
        {
            ChildNode node = (ChildNode)other;
            this.type = node.type;
            this.distinct = node.distinct;
            this.joins = node.joins;
            this.groupBy = node.groupBy;
            this.orderBy = node.orderBy;
            this.limit = node.limit;
            this.offset = node.offset;
            this.rows = node.rows;
        }
    }

    /** Takes the ordering the driver sorts this statement's rows by. */
    public void initialize(SortCollection<SortItem> driverBuffer)
    {
        this.orderBy = driverBuffer;
    }

    /** The ordering of this statement's rows for the driver (its ORDER BY). */
    public SortCollection<SortItem> newResultBuffer()
    {
        return orderBy;
    }

    /** Hands this statement to the visitor; a block hands on each of its statements instead. */
    public void accept(NodeVisitor visitor) throws Exception
    {
        visitor.visit(this);
    }

    /** QueryMode.DISTINCT returns each distinct row once. */
    public void setQueryMode(QueryMode mode)
    {
        this.distinct = mode == QueryMode.DISTINCT;
    }
}
