/*
 * Holds interning counters that record adds to, split by table, column and other, plus a set of
 * strings that ignores duplicates. The static getters read instances stored in session attributes
 * under two fixed keys and cast them.
 */
package BriteTix;

import java.util.HashSet;

public final class InterningMetrics
  implements ThrowingAction
{
  private int totalCount;
  private int tableCount;
  private int columnCount;
  private int otherCount;
  private final HashSet<String> internedStrings = new HashSet<>();
  
  public static InterningMetrics getTableMetrics(Session session)
  {
    return (InterningMetrics)session.getAttributes().get("cdata:metadata:extrainfo:interning-metrics:tableinfo");
  }
  
  public static InterningMetrics getColumnMetrics(Session session)
  {
    return (InterningMetrics)session.getAttributes().get("cdata:metadata:extrainfo:interning-metrics:columninfo");
  }
  
  public void record(int newTableCount, int newColumnCount, int newOtherCount)
  {
    tableCount += newTableCount;
    columnCount += newColumnCount;
    otherCount += newOtherCount;
    // The total grows by the sum of the three deltas: record(2, 5, 1) adds 8.
    totalCount += newTableCount + newColumnCount + newOtherCount;
  }
  
  public void addInternedString(String string)
  {
    internedStrings.add(string);
  }
  
  @Override
  public void run() {}
}
