package BriteTix;

/** A procedure or operation run on a statement's context; it emits the rows it reads into the context's output. */
public interface RequestProcessor {
    void run(Connection connection) throws DataException;

    String getIdentifier();
}
