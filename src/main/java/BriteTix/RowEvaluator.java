/*
 * Declares row evaluation against a context, with a variant that also receives result recordsets.
 */
package BriteTix;

import java.util.List;

public interface RowEvaluator {

  public int evaluate(RowData source, RowContext visitor)
      throws Exception;

  public int evaluate(RowData source, RowContext visitor,
      List<UpdateSink> recordsets) throws Exception;

}
