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

    /** How the statement holds its rows: the driver gives no statement options of its own. */
    public StatementOptions getCurrentStatement() {
        return StatementOptions.DEFAULT;
    }

    public QueryMetadata getMetadata() {
        QueryMetadata metadata = new QueryMetadata();
        metadata.add(columns.getColumns());
        return metadata;
    }

    /** Two names of a column of the table name the same column (names are without case). */
    public boolean isSameColumn(ResultSink table, String column1, String column2) {
        return StringUtil.textEquals(column1, column2);
    }
}
