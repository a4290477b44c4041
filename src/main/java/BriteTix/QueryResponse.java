package BriteTix;

/** The answer of a QueryExecutor. */
public interface QueryResponse {
}
