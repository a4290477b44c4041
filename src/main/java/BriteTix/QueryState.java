package BriteTix;

/** The state of the statement being planned: the connection's settings and the columns of its table. */
public class QueryState {
    private final Session settings;
    private final FieldMap columns;

    public QueryState(Session settings, FieldMap columns) {
        this.settings = settings;
        this.columns = columns;
    }

    public Session getSettings() {
        return settings;
    }

    public FieldMap getColumns() {
        return columns;
    }
}
