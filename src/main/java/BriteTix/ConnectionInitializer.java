package BriteTix;

/** Reads what a connection needs from the service before its first request, into the connection's settings. */
public interface ConnectionInitializer {
    String prepareQuery();

    void hydrate(Connection connection) throws DataException;
}
