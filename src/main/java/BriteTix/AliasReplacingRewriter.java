/*
 * Supplies the three hooks of an alias rewriter. The first gathers the expressions that can stand
 * for an alias. The second decides whether aliases may be replaced in an expression at all. The
 * third names the options that govern replacement in ORDER BY, GROUP BY and HAVING.
 * AliasUsageChecker walks an expression and refuses replacement when it meets a subquery, an
 * aggregate or a window function. ExpressionCollector gathers each column and each function call
 * the column resolver can resolve, and skips literals.
 */
package BriteTix;

public class AliasReplacingRewriter extends AliasRewriterBase
{

  public AliasReplacingRewriter(QueryState channel)
  {
    // Delegates with a null second argument.
    this(channel, null);
  }

  public AliasReplacingRewriter(QueryState channel, String rc)
  {
    super(channel, rc);
  }

  @Override
  protected SortCollection<FilterField> collectExpressions(QueryState channel, ResultSink endRow, FilterGroup expr) throws Exception
  {
    ExpressionCollector c = new ExpressionCollector(channel, endRow);
    return c.collect(expr);
  }

  @Override
  protected boolean canReplaceAliases(QueryState channel, FilterGroup expr) throws Exception
  {
    // A fresh checker is made for each call because its safe flag only moves from true to false.
    AliasUsageChecker checker = new AliasUsageChecker();
    return checker.isSafeToReplace(expr);
  }

  @Override
  protected String[] getOptionNames()
  {
    return new String[] {
        "ReplaceAliasInOrderBy",
        "ReplaceAliasInGroupBy",
        "ReplaceAliasInHaving"
    };    
  }

  class AliasUsageChecker extends ExpressionVisitor
  {
    /**
     * Cleared by the first subquery, aggregate or window function found; nothing sets it back to
     * true.
     */
    private boolean safe = true;

    @Override
    protected FilterField visitField(FilterField filter) throws Exception
    {
      if(filter instanceof SubqueryField)
      {
        // Returns without descending, so the subquery's contents are not visited.
        safe = false;
        return filter;
      }
      if(filter instanceof FilterGroup)
      {
        String name = filter.getName();
        // Aggregate and window function calls block replacement; other function calls are
        // descended into by the base visitor.
        if(FunctionNames.isAggregate(name) || FunctionNames.isWindowFunction(name))
        {
          safe = false;
          return filter;
        }
      }
      return super.visitField(filter);
    }

    public boolean isSafeToReplace(FilterField expr) throws Exception
    {
      visitField(expr);
      return safe;
    }
  }

  class ExpressionCollector extends ExpressionVisitor
  {
    private final QueryState connection;
    private final ResultSink defaultTable;
    /**
     * Accumulates across calls to collect on the same instance.
     */
    private final SortCollection<FilterField> collected = new SortCollection<FilterField>();

    ExpressionCollector(QueryState connection, ResultSink defaultTable)
    {
      this.connection = connection;
      this.defaultTable = defaultTable;
    }

    public SortCollection<FilterField> collect(Criteria query) throws Exception
    {
      visitCriteria(query);
      return collected;
    }

    @Override
    protected boolean canDescend(ParentNode parent) throws Exception
    {
      return true;
    }

    @Override
    protected Criteria visitCriteria(Criteria cond) throws Exception
    {
      // ValueExpression criteria are returned unvisited, so columns inside them are not collected.
      if(cond instanceof ValueExpression)
      {
        return cond;
      }
      return super.visitCriteria(cond);
    }

    @Override
    protected FilterField visitField(FilterField filter) throws Exception
    {
      if(filter instanceof LiteralField)
      {
        return filter;
      }
      if(filter instanceof ColumnExpression)
      {
        collected.add(filter);
        return filter;
      }
      if(filter instanceof FilterGroup)
      {
        // A function with no table of its own is checked against the default table given to the
        // constructor.
        ColumnResolver mc = ResolverFactory.getResolver(this.connection);
        FilterGroup func = (FilterGroup) filter;
        ResultSink table = func.getTable();
        if(table == null)
          table = defaultTable;
        // A resolvable function is collected whole and its arguments are not visited; otherwise
        // the base visitor descends into the arguments and collects their columns instead.
        if(mc.canResolve(table, func, false))
        {
          collected.add(filter);
          return filter;
        }
      }
      return super.visitField(filter);
    }
  }
}
