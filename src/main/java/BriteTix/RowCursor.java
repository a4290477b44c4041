package BriteTix;

/** The rows a read of a row source gives. */
public interface RowCursor {
    boolean previous() throws Exception;

    boolean next() throws Exception;

    boolean absolute(int row) throws Exception;

    void close() throws Exception;

    ColumnDef[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    Object getValue(int column, int type) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void setListener(RowListener listener);
}
