package BriteTix;

/** The columns of the statement being run (QueryState.getMetadata). */
public class QueryMetadata extends FieldMap {
}
