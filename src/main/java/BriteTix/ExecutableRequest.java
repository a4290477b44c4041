package BriteTix;

/** A procedure that builds and sends its request from the parameters of a statement's context. */
public interface ExecutableRequest {
    String prepareQuery();

    void execute(Connection connection) throws DataException;
}
