package BriteTix;

/** A procedure that sends its request when opened on a statement's context and emits the rows read. */
public interface RequestTask {
    String prepareQuery();

    void open(Connection connection) throws DataException;
}
