package BriteTix;

/** A table bound to the query that gives its rows, under a table name, with the parameters bound to it. */
abstract class BoundTable {
    private final SubQuery source;
    private final String tableName;
    private final boolean bound;
    private Object[] parameters;

    protected BoundTable(SubQuery source, String tableName, boolean bound) {
        this.source = source;
        this.tableName = tableName;
        this.bound = bound;
    }

    SubQuery getSource() {
        return source;
    }

    void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }
}
