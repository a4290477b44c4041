package BriteTix;

/** Finds the column a planner term names. */
interface ColumnResolver {
    ColumnDef resolveColumn(SortTerm term) throws Exception;
}
