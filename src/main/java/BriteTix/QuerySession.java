package BriteTix;

/** The session a query's work runs in (see {@link Sessions}): the query and the phase it has begun. */
class QuerySession {
    private QueryConfig query;
    private QueryPhase phase;

    void begin(QueryConfig query, QueryPhase phase) {
        this.query = query;
        this.phase = phase;
    }

    QueryPhase getPhase() {
        return phase;
    }
}
