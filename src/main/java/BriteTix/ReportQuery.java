package BriteTix;

/** A report run on the gateway: execute sends it and hands the rows on. */
public interface ReportQuery {
    void execute(Connection connection) throws DataException;
}
