package BriteTix;

/** A row context that knows the row's number in the result (ROW_NUMBER()). */
public class CursorRowContext extends RowContext {
    private final RowContext row;
    private final int rowNumber;

    public CursorRowContext(RowContext row, int rowNumber) {
        super(row.getSession(), row.getEvalContext(), null, null, row.getRow());
        this.row = row;
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    @Override
    public Object getValue(String name) throws DataException {
        return row.getValue(name);
    }

    @Override
    public Object getValue(ResultSink table, String name) throws DataException {
        return row.getValue(table, name);
    }

    @Override
    public Object findValue(FilterField field) throws DataException {
        return row.findValue(field);
    }

    @Override
    public java.util.List<RowContext> getGroup() {
        return row.getGroup();
    }
}
