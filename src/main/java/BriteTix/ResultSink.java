package BriteTix;

import java.util.Objects;

/**
 * A table named in a statement: [[catalog.]schema.]name [alias], or a parenthesised sub-select with
 * an alias.
 */
public class ResultSink
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final ChildNode subquery;
    private String sql;

    ResultSink(String catalog, String schema, String name, String alias, ChildNode subquery)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.subquery = subquery;
    }

    public static ResultSink forTable(String name)
    {
        return new ResultSink(null, null, name, null, null);
    }

    /** A sink for the rows of a statement given as SQL text (Session.createStatement().executeQuery). */
    public static Builder fromSql(String sql)
    {
        return new Builder(sql);
    }

    public String getSql()
    {
        return sql;
    }

    public static class Builder
    {
        private final String sql;

        Builder(String sql)
        {
            this.sql = sql;
        }

        public ResultSink build()
        {
            ResultSink sink = new ResultSink(null, null, null, null, null);
            sink.sql = sql;
            return sink;
        }
    }

    public String getName()
    {
        return name;
    }

    public String getTableName()
    {
        return name;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchemaName()
    {
        return schema;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getDisplayName()
    {
        return (alias != null) ? alias : name;
    }

    public boolean isAliased()
    {
        return alias != null;
    }

    public boolean isSubquery()
    {
        return subquery != null;
    }

    /** The sub-select of a derived table, or null. */
    public ChildNode getSubquery()
    {
        return subquery;
    }

    public boolean isDerived()
    {
        return subquery != null;
    }

    /**
     * True when the reference names a table of the service rather than a sub-select.
     */
    public boolean isBound()
    {
        return subquery == null;
    }

    /**
     * The parser reads no WITH clause, so no reference has one.
     */
    public boolean hasWithClause()
    {
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ResultSink))
        {
            return false;
        }
        ResultSink other = (ResultSink)o;
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema) && Objects.equals(name, other.name)
            && Objects.equals(alias, other.alias) && subquery == other.subquery;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(schema, name, alias);
    }

    @Override
    public String toString()
    {
        return ((catalog != null) ? catalog + "." : "") + ((schema != null) ? schema + "." : "") + name + ((alias != null) ? " " + alias : "");
    }
}
