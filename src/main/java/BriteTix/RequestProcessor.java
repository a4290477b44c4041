package BriteTix;

/** A statement kind run on its own request: run sends it; getIdentifier names it. */
public interface RequestProcessor {
    void run(Connection connection) throws DataException;

    String getIdentifier();
}
