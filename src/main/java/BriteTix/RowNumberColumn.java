/*
 * A function column named _ROW_NUMBER_ that returns the current row number from a
 * CursorRowContext; any other context type causes a ClassCastException. It is never cacheable,
 * since the value differs from row to row.
 */
package BriteTix;

import java.util.List;

public final class RowNumberColumn extends FunctionColumn {
   public RowNumberColumn(FilterGroup group, List<ColumnExpression> arguments) {
      super(group, "_ROW_NUMBER_", arguments);
   }

   @Override
   public Object evaluate(RowContext context, RowReader reader) throws Exception {
      return ((CursorRowContext)context).getRowNumber();
   }

   @Override
   public boolean isCacheable() {
      return false;
   }
}
