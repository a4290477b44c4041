package BriteTix;

/** What value entries are merged in (ValueMap): the statement's context, for how values compare. */
class ValueContext {
    private final QueryContext query;

    ValueContext(QueryContext query) {
        this.query = query;
    }

    QueryContext getQuery() {
        return query;
    }
}
