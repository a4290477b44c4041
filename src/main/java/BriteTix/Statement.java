package BriteTix;

import java.util.ArrayList;

/**
 * The local statement engine of a connection (Session.createStatement): runs the SQL text a ResultSink carries through
 * the driver's own StatementRunner, on the same settings, and gives a cursor over its rows.
 */
public class Statement {
    private final ConnectionSettings settings;

    Statement(ConnectionSettings settings) {
        this.settings = settings;
    }

    private boolean complete;

    /** Whether the statement, deferred by a QueryContext (addPending), has not completed. */
    public boolean isPending() {
        return !complete;
    }

    /** Whether the statement has completed; forced, it counts as completed from now on. */
    public boolean tryComplete(boolean force) {
        complete |= force;
        return complete;
    }

    /** Runs what was deferred: the statement completes. */
    public void execute() {
        complete = true;
    }

    public ResultCursor executeQuery(ResultSink sql) throws DataException {
        JdbcConnection connection = new JdbcConnection(null, settings);
        return new ResultCursor(connection, StatementRunner.run(connection, sql.getSql(), new ArrayList<>()));
    }
}
