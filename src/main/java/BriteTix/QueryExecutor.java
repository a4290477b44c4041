package BriteTix;

/**
 * Strategy for executing query requests.
 */
public interface QueryExecutor {
    /**
     * Executes a query and returns the parsed response.
     */
    QueryResponse execute(String entity, String fields, String whereClause, String aggregateFunction) throws Exception;
}
