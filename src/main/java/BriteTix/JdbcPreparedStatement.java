package BriteTix;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The driver's JDBC prepared statement: each ? is bound as a value in a parameter list that goes to
 * StatementRunner with the SQL text, which is never changed.
 */
public class JdbcPreparedStatement extends JdbcStatement implements java.sql.PreparedStatement {
    /** Stands in a parameter list for a parameter not set yet. */
    private static final Object UNSET = new Object();
    private final String sql;
    private final List<Object> parameters = new ArrayList<>();
    private final List<List<Object>> batch = new ArrayList<>();

    public JdbcPreparedStatement(JdbcConnection connection, String sql) {
        super(connection);
        this.sql = sql;
    }

    private void set(int parameterIndex, Object value) throws SQLException {
        checkOpen();
        if (parameterIndex < 1) {
            throw new SqlExceptionAdapter("Invalid parameter index: " + parameterIndex + ".", "07009").toSqlException();
        }
        while (parameters.size() < parameterIndex) {
            parameters.add(UNSET);
        }
        parameters.set(parameterIndex - 1, value);
    }

    /** A copy of the parameters set; each one before the last must be set. */
    private List<Object> values() throws SQLException {
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i) == UNSET) {
                throw new SqlExceptionAdapter("No value is set for parameter " + (i + 1) + ".", "07002").toSqlException();
            }
        }
        return new ArrayList<>(parameters);
    }

    private static SQLException notForPrepared() {
        return new SqlExceptionAdapter("This method cannot be called on a PreparedStatement.", "HY000").toSqlException();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return executeQuery(sql, values());
    }

    @Override
    public int executeUpdate() throws SQLException {
        return executeUpdate(sql, values());
    }

    @Override
    public boolean execute() throws SQLException {
        return execute(sql, values());
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw notForPrepared();
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw notForPrepared();
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw notForPrepared();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw notForPrepared();
    }

    @Override
    public void addBatch() throws SQLException {
        checkOpen();
        batch.add(values());
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        List<List<Object>> parameterSets = new ArrayList<>(batch);
        batch.clear();
        try {
            return StatementRunner.runBatch(connection, sql, parameterSets);
        } catch (DataException e) {
            SQLException failure = e.toSqlException();
            // refused rows of a write: the counts per statement (EXECUTE_FAILED for a refused one) come with the error
            int[] counts = e.getCause() instanceof java.sql.BatchUpdateException ? ((java.sql.BatchUpdateException) e.getCause()).getUpdateCounts() : new int[0];
            throw new java.sql.BatchUpdateException(failure.getMessage(), failure.getSQLState(), failure.getErrorCode(), counts, failure);
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        checkOpen();
        parameters.clear();
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        set(parameterIndex, null);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        set(parameterIndex, null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        set(parameterIndex, value);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        set(parameterIndex, x);
    }

    /** The date the instant x falls on in the calendar's time zone. */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        if (x == null || cal == null) {
            setDate(parameterIndex, x);
            return;
        }
        set(parameterIndex, Date.valueOf(LocalDate.ofInstant(Instant.ofEpochMilli(x.getTime()), cal.getTimeZone().toZoneId())));
    }

    /** The time of day of the instant x in the calendar's time zone. */
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        if (x == null || cal == null) {
            setTime(parameterIndex, x);
            return;
        }
        set(parameterIndex, Time.valueOf(LocalTime.ofInstant(Instant.ofEpochMilli(x.getTime()), cal.getTimeZone().toZoneId())));
    }

    /** The date and time of the instant x in the calendar's time zone. */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        if (x == null || cal == null) {
            setTimestamp(parameterIndex, x);
            return;
        }
        set(parameterIndex, Timestamp.valueOf(LocalDateTime.ofInstant(x.toInstant(), cal.getTimeZone().toZoneId())));
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        set(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw notSupported();
    }

    /** The result's columns are known only once the statement has run. */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkOpen();
        return StatementParameterMetaData.of(connection.getSettings(), sql);
    }
}
