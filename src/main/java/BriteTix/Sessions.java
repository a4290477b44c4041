package BriteTix;

import java.util.Map;
import java.util.WeakHashMap;

/** The session of each query, made on first use; a session goes with its query. */
final class Sessions {
    private static final Map<QueryConfig, QuerySession> SESSIONS = new WeakHashMap<>();

    private Sessions() {
    }

    static synchronized QuerySession forQuery(QueryConfig query) {
        return SESSIONS.computeIfAbsent(query, q -> new QuerySession());
    }
}
