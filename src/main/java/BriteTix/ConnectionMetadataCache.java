package BriteTix;

/** The metadata cache of one connection: keyed by the connection's schema when none is given. */
class ConnectionMetadataCache extends MetadataCache {
    public ConnectionMetadataCache(Session session) {
        super(new MetadataOptions(), session.get("Schema"), null);
    }
}
