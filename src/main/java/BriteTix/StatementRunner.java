package BriteTix;

import java.util.List;

/** Runs the statements of a connection: parses the SQL, asks the service, and gives the result. */
public class StatementRunner {
    /**
     * Runs one statement; parameters bind the statement's ? markers in order (and @name parameters by name
     * through the map's keys when the statement names them), each as a value, never as SQL text.
     */
    public static StatementResult run(JdbcConnection connection, String sql, List<Object> parameters) throws DataException {
        throw new ServiceException(ErrorCategory.STMT, 0, "Statements are not run yet.", null);
    }
}
