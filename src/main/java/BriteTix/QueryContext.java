package BriteTix;

/** The context a statement is evaluated in (as far as the rows need it: how text compares). */
public interface QueryContext {
    boolean isCaseInsensitive();

    /** Two planner terms name the same column: the same table and column, without case unless the case counts. */
    default boolean isEquivalent(SortTerm a, SortTerm b) {
        return (isCaseInsensitive() ? SortUtil.compare(a.getSource().getName(), b.getSource().getName()) == 0
                : java.util.Objects.equals(a.getSource().getName(), b.getSource().getName()))
            && SortUtil.compare(a.getPosition(), b.getPosition()) == 0;
    }

    // The per-statement context of the row sets (QueryRowSetProvider); a context without them refuses these.
    Object getSettings();

    default RowBuffer createDiskBuffer() throws Exception { throw refused(); }
    default RowSetFolder<RowKey, RowData> openRowSet(int size, RowReader reader) throws Exception { throw refused(); }
    default BufferPool getBuffer(boolean ascending) { throw refused(); }
    default Collation getCollation(boolean ascending) { throw refused(); }
    default boolean isUseRsbTime() { throw refused(); }
    default boolean isSuspended() { throw refused(); }
    default void setSuspended(boolean suspended) { throw refused(); }
    default java.util.Hashtable<String, Object> getAttributes() { throw refused(); }
    default void addPending(String name, StatementKey key, Statement statement) { throw refused(); }
    default boolean consumePending(String name) throws Exception { throw refused(); }
    default boolean hasPending(String name) { throw refused(); }
    default void flushPending(String name) throws Exception { throw refused(); }
    default RowSetHandler getRowSetHandler() { throw refused(); }
    default QueryState getState() { throw refused(); }
    default ParameterList getParameters() { throw refused(); }
    default int getParallelism() { throw refused(); }
    default ResultWriter getWriter() { throw refused(); }
    default ResultSink getSink() { throw refused(); }
    default QueryMetadata getMetadata() { throw refused(); }
    default StatementOptions getCurrentStatement() { throw refused(); }
    default QueryConfig getConfig() { throw refused(); }
    default QueryParameter findParameter(String name) throws Exception { throw refused(); }
    default boolean isSameKey(ColumnReference c1, ColumnReference c2) { throw refused(); }
    default int suggestThreads(int current) throws Exception { throw refused(); }
    default void startTiming() { throw refused(); }
    default void recordTiming(int workers) { throw refused(); }
    default boolean isUserDateFormat() { throw refused(); }
    default ValueParser getParser(boolean dates) { throw refused(); }
    /** The parameter of the key (a name or a position), as a constant expression reads it. */
    default ParamInfo getParameter(Object key) throws Exception {
        QueryParameter parameter = findParameter(String.valueOf(key));
        return parameter == null ? null : new ParamInfo(parameter);
    }

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("This context has no row sets.");
    }
}
