package BriteTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Keeps the REST objects ObjectDefinitionLoader read, per connection, as the schema's tables. */
public class SchemaPublisher {
    private static final Map<Session, List<TableDefinition>> PUBLISHED = new WeakHashMap<>();

    public static void publish(List<TableDefinition> objects, Connection connection) {
        synchronized (PUBLISHED) {
            PUBLISHED.put((Session) connection.getParam("connection"), new ArrayList<>(objects));
        }
    }

    /** The tables published for the connection, or null before the list was read. */
    public static List<TableDefinition> getPublished(Session session) {
        synchronized (PUBLISHED) {
            return PUBLISHED.get(session);
        }
    }
}
