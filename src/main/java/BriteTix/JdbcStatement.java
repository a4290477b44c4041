package BriteTix;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The driver's JDBC statement; each statement runs through StatementRunner and keeps its last result. */
public class JdbcStatement implements java.sql.Statement {
    final JdbcConnection connection;
    private final List<String> batch = new ArrayList<>();
    private JdbcResultSet resultSet;
    private int updateCount = -1;
    private int maxRows;
    private int maxFieldSize;
    private int fetchSize;
    private int queryTimeout;
    private boolean poolable;
    private boolean closeOnCompletion;
    private boolean closed;

    public JdbcStatement(JdbcConnection connection) {
        this.connection = connection;
    }

    void checkOpen() throws SQLException {
        if (closed) {
            throw new SqlExceptionAdapter("The statement is closed.", "HY010").toSqlException();
        }
        if (connection.isClosed()) {
            throw new SqlExceptionAdapter("The connection is closed.", "08003").toSqlException();
        }
    }

    static SQLException notSupported() {
        return new SQLFeatureNotSupportedException("Not supported by this driver.");
    }

    /** Runs a statement with its parameters; true when it gave a result set (see getResultSet). */
    boolean execute(String sql, List<Object> parameters) throws SQLException {
        checkOpen();
        closeResultSet();
        StatementResult result = run(sql, parameters);
        if (result.updateCount < 0) {
            resultSet = new JdbcResultSet(connection, this, result, maxRows);
            return true;
        }
        updateCount = result.updateCount;
        return false;
    }

    ResultSet executeQuery(String sql, List<Object> parameters) throws SQLException {
        checkOpen();
        // A write is refused before it runs, so executeQuery never changes data.
        StatementType type;
        try {
            type = SqlParser.parse(sql).getType();
        } catch (DataException e) {
            throw e.toSqlException();
        }
        if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE) {
            throw new SqlExceptionAdapter("The statement does not return a result set; use executeUpdate.", "07000").toSqlException();
        }
        if (!execute(sql, parameters)) {
            throw new SqlExceptionAdapter("The statement did not return a result set.", "07000").toSqlException();
        }
        return resultSet;
    }

    int executeUpdate(String sql, List<Object> parameters) throws SQLException {
        checkOpen();
        closeResultSet();
        StatementResult result = run(sql, parameters);
        if (result.updateCount < 0) {
            throw new SqlExceptionAdapter("The statement returned a result set; use executeQuery.", "07000").toSqlException();
        }
        updateCount = result.updateCount;
        return updateCount;
    }

    /**
     * Runs a batch's statements in order, each with its parameters; a failure, or a statement that gives a
     * result set, stops the batch with a BatchUpdateException that holds the counts so far.
     */
    int[] executeBatch(List<String> statements, List<List<Object>> parameterSets) throws SQLException {
        checkOpen();
        closeResultSet();
        int[] counts = new int[statements.size()];
        for (int i = 0; i < counts.length; i++) {
            SQLException failure;
            try {
                StatementResult result = run(statements.get(i), parameterSets.get(i));
                if (result.updateCount >= 0) {
                    counts[i] = result.updateCount;
                    continue;
                }
                failure = new SqlExceptionAdapter("A statement of the batch returned a result set.", "07000").toSqlException();
            } catch (SQLException e) {
                failure = e;
            }
            throw new BatchUpdateException(failure.getMessage(), failure.getSQLState(), failure.getErrorCode(),
                Arrays.copyOf(counts, i), failure);
        }
        return counts;
    }

    private StatementResult run(String sql, List<Object> parameters) throws SQLException {
        try {
            return StatementRunner.run(connection, sql, parameters);
        } catch (DataException e) {
            throw e.toSqlException();
        }
    }

    private void closeResultSet() throws SQLException {
        if (resultSet != null) {
            JdbcResultSet previous = resultSet;
            resultSet = null;
            previous.closeAlone();
        }
        updateCount = -1;
    }

    /** Called by a result set of this statement as it closes. */
    void resultSetClosed() throws SQLException {
        if (closeOnCompletion) {
            close();
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return executeQuery(sql, Collections.emptyList());
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return executeUpdate(sql, Collections.emptyList());
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return execute(sql, Collections.emptyList());
    }

    @Override
    public void close() throws SQLException {
        if (!closed) {
            closeResultSet();
            batch.clear();
            closed = true;
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        checkOpen();
        return maxFieldSize;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw new SqlExceptionAdapter("The maximum field size cannot be negative.", "HY024").toSqlException();
        }
        this.maxFieldSize = max;
    }

    @Override
    public int getMaxRows() throws SQLException {
        checkOpen();
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw new SqlExceptionAdapter("The maximum number of rows cannot be negative.", "HY024").toSqlException();
        }
        this.maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        checkOpen();
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        if (seconds < 0) {
            throw new SqlExceptionAdapter("The query timeout cannot be negative.", "HY024").toSqlException();
        }
        this.queryTimeout = seconds;
    }

    @Override
    public void cancel() throws SQLException {
        throw notSupported();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw notSupported();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        return resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkOpen();
        return resultSet != null ? -1 : updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        checkOpen();
        // A statement gives one result only, so there is never a next one.
        if (current == KEEP_CURRENT_RESULT) {
            resultSet = null;
            updateCount = -1;
        } else {
            closeResultSet();
        }
        return false;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        if (direction != ResultSet.FETCH_FORWARD) {
            throw notSupported();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkOpen();
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0) {
            throw new SqlExceptionAdapter("The fetch size cannot be negative.", "HY024").toSqlException();
        }
        this.fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        checkOpen();
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException {
        checkOpen();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        checkOpen();
        batch.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        List<String> statements = new ArrayList<>(batch);
        batch.clear();
        return executeBatch(statements, Collections.nCopies(statements.size(), Collections.emptyList()));
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkOpen();
        return connection;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw notSupported();
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return execute(sql);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql);
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        checkOpen();
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
        this.poolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        checkOpen();
        return poolable;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        return closeOnCompletion;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notSupported();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
