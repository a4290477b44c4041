package BriteTix;

/**
 * The planner's result merged with what a walk of the query found: a query on one of the driver's own tables is
 * left to the driver whole (None); one that reaches no table at all allows no partial pushdown.
 */
class MergedResult extends MergedSupportInfo implements QueryResult {
    MergedResult(QueryResult delegate, QueryResult inner, boolean systemTable, boolean noTable) {
        super(delegate, inner, !noTable, systemTable);
    }
}
