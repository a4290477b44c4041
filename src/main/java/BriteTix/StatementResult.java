package BriteTix;

import java.util.List;

/** What running one statement gives: the result's columns and rows, or the number of rows a write changed. */
public class StatementResult {
    /** The columns of the rows; empty for a write. */
    public final ColumnDef[] columns;
    /** The rows, each value as the service's text (null for no value), named as the columns. */
    public final List<Row> rows;
    /** The number of rows changed, or -1 for a query. */
    public final int updateCount;

    public StatementResult(ColumnDef[] columns, List<Row> rows, int updateCount) {
        this.columns = columns;
        this.rows = rows;
        this.updateCount = updateCount;
    }
}
