package BriteTix;

/**
 * Walks a query node with the base ResultVisitor and records whether any table it meets is a
 * system table, as decided by TableNames.isSystemTable. Tables reached through joins count too.
 * The visitor declines criteria, expressions, sort items and nested queries and accepts only
 * column expression fields. process wraps the delegate result and the walked result in a
 * MergedResult, together with the match flag and whether any table was visited.
 */
class FilterCaptureVisitor extends ResultVisitor
{
  QueryResult delegate;
  private boolean matched;
  /**
   * Stays true until visitTable first runs, so MergedResult can tell that no table was seen.
   */
  private boolean initial = true;

  FilterCaptureVisitor(QueryResult delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public QueryResult process(QueryNode rc) throws Exception
  {
    QueryResult inner = super.process(rc);
    // matched and initial are read only after super.process has finished, so they reflect the
    // whole walk.
    MergedResult mr = new MergedResult(delegate, inner, matched, initial);
    return mr;
  }

  @Override
  protected boolean visitField(FilterField field, ColumnResolver mc)
  {
    return field instanceof ColumnExpression;
  }

  @Override
  protected boolean visitTable(ResultSink table)
  {
    initial = false;
    boolean valid =
      (table != null) && (TableNames.isSystemTable(table.getCatalog(), table.getSchema(), table.getTableName()));
    if(valid)
      matched = true;
    return valid;
  }

  @Override
  protected boolean visitCriteria(Criteria co, ColumnResolver mc)
  {
    return false;
  }

  @Override
  protected boolean enterCriteria(Criteria co)
  {
    return false;
  }

  @Override
  protected boolean leaveCriteria(Criteria co)
  {
    return false;
  }

  @Override
  protected boolean visitNestedCriteria(Criteria co, ColumnResolver mc)
  {
    return false;
  }

  @Override
  protected boolean visitExpression(ExpressionBase ex, ColumnResolver mc)
  {
    return false;
  }

  @Override
  protected boolean visitJoin(JoinClause join, ColumnResolver mc)
  {
    // The join's table gets the same system-table check, but the join itself is declined.
    visitTable(join.getTable());
    return false;
  }

  @Override
  protected boolean visitSortItem(SortItem orderBy, ColumnResolver mc)
  {
    return false;
  }

  @Override
  protected boolean visitQuery(BaseQuery bq)
  {
    return false;
  }
}
