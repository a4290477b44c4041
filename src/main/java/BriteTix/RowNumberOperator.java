/*
 * Row-number operator registered as "_ROW_NUMBER_". computeRowNumber stores a running per-instance
 * counter in the operator's slot, and createRowNumberResult reports the floating row's position
 * instead.
 */
package BriteTix;

/** Operator implementing the row number expression. */
class RowNumberOperator extends ExpressionOperator
{
  private int rowCounter;

  public RowNumberOperator(FilterGroup parentGroup, ExpressionItem item, ExpressionCatalog catalog, ExpressionCompiler compiler)
  {
    super(parentGroup, item, "_ROW_NUMBER_", catalog, compiler);
  }

  @Override
  protected OperatorResult createRowNumberResult(EvaluationContext evalContext, FloatingRow floatingRow) throws Exception
  {
    return new ValueResult(null, floatingRow.getPosition(), false);
  }

  @Override
  protected OperatorResult computeRowNumber(EvaluationContext evalContext, FloatingRow floatingRow) throws Exception
  {
    // Post-increment: the first call stores 0, the next stores 1, and so on.
    evalContext.getSlot(getSlotIndex()).setValue(rowCounter++);
    return OperatorResults.EMPTY;
  }
}
