package BriteTix;

/** What a QueryResultFactory is told of the query it builds a result for. */
public interface QueryInfo {
}
