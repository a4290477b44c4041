package BriteTix;

/** One step of a statement that a table runs in place of the plain request: builds its query and runs it. */
public interface QueryStep {
    String prepareQuery() throws DataException;

    void execute(Connection conn) throws DataException;
}
