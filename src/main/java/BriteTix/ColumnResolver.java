package BriteTix;

/** Finds the column a planner term or a field names. */
interface ColumnResolver {
    ColumnDef resolveColumn(SortTerm term) throws Exception;

    /** Whether the field (a column, or a function the table holds as a column) is a column of the table. */
    boolean canResolve(ResultSink table, FilterField field, boolean qualified);
}
