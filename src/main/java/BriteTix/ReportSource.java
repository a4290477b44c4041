package BriteTix;

/** A report table's request: execute sends it, and each row read comes back through hasMemberFilters. */
public interface ReportSource extends RowCallback {
    void execute(Connection connection) throws DataException;

    void hasMemberFilters(UpdateSink row) throws DataException;

    @Override
    default void handle(UpdateSink row) throws DataException {
        hasMemberFilters(row);
    }
}
