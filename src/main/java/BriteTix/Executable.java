package BriteTix;

/** A procedure run on a statement's context: it sends its request and emits its result row. */
public interface Executable {
    void execute(Connection connection) throws DataException;
}
