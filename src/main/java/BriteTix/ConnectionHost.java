package BriteTix;

/**
 * What a connection's listeners reach: the logger the connection writes to, and the connection (by its id).
 */
public class ConnectionHost {
    public final Logger logger;
    public final Ref connection;

    public ConnectionHost(Logger logger, String connectionId) {
        this.logger = logger;
        this.connection = new Ref(connectionId);
    }

    /** The connection a host serves; the id may be null. */
    public static class Ref {
        public final String id;

        Ref(String id) {
            this.id = id;
        }
    }
}
