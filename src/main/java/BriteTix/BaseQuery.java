package BriteTix;

/** A named query: a sub-select in FROM under its alias, with the statement it runs. */
class BaseQuery extends ParentNode {
    private final String name;
    private final ChildNode context;

    BaseQuery(String name, ChildNode context) {
        this.name = name;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public ChildNode getContext() {
        return context;
    }
}
