package BriteTix;

/** The statement the rows of a result come from. */
class LinkedQuery {
    private final ChildNode query;

    LinkedQuery(ChildNode query) {
        this.query = query;
    }

    ChildNode getQuery() {
        return query;
    }
}
