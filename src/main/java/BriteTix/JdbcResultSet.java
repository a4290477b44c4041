package BriteTix;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The driver's JDBC result set over the rows of a StatementResult: forward-only and read-only. Each value is
 * the service's text, converted on reading to the type asked for; getObject gives the type of the column.
 */
public class JdbcResultSet implements java.sql.ResultSet {
    private final JdbcConnection connection;
    private final JdbcStatement statement;
    private final ColumnDef[] columns;
    private final List<Row> rows;
    /** The current row's index; -1 before the first row, rows.size() after the last. */
    private int index = -1;
    private boolean wasNull;
    private int fetchSize;
    private boolean closed;

    /**
     * A result set of a statement (null for one the driver makes itself); rows past maxRows are dropped, and
     * a maxRows of 0 keeps them all.
     */
    public JdbcResultSet(JdbcConnection connection, JdbcStatement statement, StatementResult result, int maxRows) {
        this.connection = connection;
        this.statement = statement;
        this.columns = result.columns;
        this.rows = maxRows > 0 && result.rows.size() > maxRows ? result.rows.subList(0, maxRows) : result.rows;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SqlExceptionAdapter("The result set is closed.", "HY010").toSqlException();
        }
    }

    private static SQLException notSupported() {
        return new SQLFeatureNotSupportedException("Not supported by this driver.");
    }

    private static SQLException forwardOnly() {
        return new SqlExceptionAdapter("The result set is forward only.", "HY106").toSqlException();
    }

    private static SQLException conversion(String text, String type) {
        return new SqlExceptionAdapter("Cannot convert the value '" + text + "' to " + type + ".", "22018").toSqlException();
    }

    private ColumnDef column(int columnIndex) throws SQLException {
        checkOpen();
        if (columnIndex < 1 || columnIndex > columns.length) {
            throw new SqlExceptionAdapter("Invalid column index: " + columnIndex + ".", "07009").toSqlException();
        }
        return columns[columnIndex - 1];
    }

    /** The current row's text for a column, or null; sets wasNull. */
    private String text(int columnIndex) throws SQLException {
        ColumnDef column = column(columnIndex);
        if (index < 0 || index >= rows.size()) {
            throw new SqlExceptionAdapter("The result set is not on a row.", "24000").toSqlException();
        }
        String value = rows.get(index).get(column.getName());
        wasNull = value == null;
        return value;
    }

    /** The text for a typed value, trimmed; a blank text is no value, as null is. */
    private String typedText(int columnIndex) throws SQLException {
        String value = text(columnIndex);
        if (value == null || value.trim().isEmpty()) {
            wasNull = true;
            return null;
        }
        return value.trim();
    }

    private BigDecimal number(int columnIndex) throws SQLException {
        String value = typedText(columnIndex);
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("true")) {
            return BigDecimal.ONE;
        }
        if (value.equalsIgnoreCase("false")) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            throw conversion(value, "a number");
        }
    }

    /** The whole part of a number, which must lie between min and max; 0 for no value. */
    private long integral(int columnIndex, long min, long max) throws SQLException {
        BigDecimal value = number(columnIndex);
        if (value == null) {
            return 0;
        }
        BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
        if (whole.compareTo(BigDecimal.valueOf(min)) < 0 || whole.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new SqlExceptionAdapter("The value " + value.toPlainString() + " is out of range.", "22003").toSqlException();
        }
        return whole.longValue();
    }

    /** A date, a date and time (as DateTime reads them) or a time of day alone (taken on 1970-01-01). */
    private LocalDateTime dateTime(int columnIndex) throws SQLException {
        String value = typedText(columnIndex);
        if (value == null) {
            return null;
        }
        try {
            if (value.indexOf('-') < 0 && value.indexOf('/') < 0) {
                return LocalDate.EPOCH.atTime(LocalTime.parse(value));
            }
            return LocalDateTime.parse(DateTime.parse(value).format("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS"));
        } catch (DataException | DateTimeException e) {
            throw conversion(value, "a date/time");
        }
    }

    private static ZoneId zone(Calendar cal) {
        return cal == null ? ZoneId.systemDefault() : cal.getTimeZone().toZoneId();
    }

    /** Moves to the next row; rows past the statement's maxRows were dropped when the result set was made. */
    @Override
    public boolean next() throws SQLException {
        checkOpen();
        if (index < rows.size()) {
            index++;
        }
        return index < rows.size();
    }

    @Override
    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            if (statement != null) {
                statement.resultSetClosed();
            }
        }
    }

    /** Closes without telling the statement, which is running its next statement. */
    void closeAlone() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++) {
            String label = StringUtil.isNullOrEmpty(columns[i].getLabel()) ? columns[i].getName() : columns[i].getLabel();
            if (label.equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        throw new SqlExceptionAdapter("Column not found: " + columnLabel + ".", "42S22").toSqlException();
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return text(columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return text(columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        String value = typedText(columnIndex);
        if (value == null) {
            return false;
        }
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no")) {
            return false;
        }
        try {
            return new BigDecimal(value).signum() != 0;
        } catch (NumberFormatException e) {
            throw conversion(value, "a boolean");
        }
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return (byte) integral(columnIndex, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return (short) integral(columnIndex, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return (int) integral(columnIndex, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return integral(columnIndex, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        BigDecimal value = number(columnIndex);
        return value == null ? 0 : value.floatValue();
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        BigDecimal value = number(columnIndex);
        return value == null ? 0 : value.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return number(columnIndex);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = number(columnIndex);
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : Date.valueOf(value.toLocalDate());
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : Time.valueOf(value.toLocalTime());
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : Timestamp.valueOf(value);
    }

    /** The date the text names, taken at midnight in the calendar's time zone. */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : new Date(value.toLocalDate().atStartOfDay(zone(cal)).toInstant().toEpochMilli());
    }

    /** The time of day the text names, taken on 1970-01-01 in the calendar's time zone. */
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : new Time(LocalDate.EPOCH.atTime(value.toLocalTime()).atZone(zone(cal)).toInstant().toEpochMilli());
    }

    /** The date and time the text names, taken in the calendar's time zone. */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        LocalDateTime value = dateTime(columnIndex);
        return value == null ? null : Timestamp.from(value.atZone(zone(cal)).toInstant());
    }

    /** The value as the Java type of the column's SQL type; text for the other types. */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        Object value;
        switch (column(columnIndex).getSqlType()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                value = getInt(columnIndex);
                break;
            case Types.BIGINT:
                value = getLong(columnIndex);
                break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                value = getDouble(columnIndex);
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                value = getBigDecimal(columnIndex);
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                value = getBoolean(columnIndex);
                break;
            case Types.DATE:
                value = getDate(columnIndex);
                break;
            case Types.TIME:
                value = getTime(columnIndex);
                break;
            case Types.TIMESTAMP:
                value = getTimestamp(columnIndex);
                break;
            default:
                value = getString(columnIndex);
                break;
        }
        return wasNull ? null : value;
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == Integer.class) {
            value = getInt(columnIndex);
        } else if (type == Long.class) {
            value = getLong(columnIndex);
        } else if (type == Double.class) {
            value = getDouble(columnIndex);
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == Boolean.class) {
            value = getBoolean(columnIndex);
        } else if (type == Date.class) {
            value = getDate(columnIndex);
        } else if (type == Time.class) {
            value = getTime(columnIndex);
        } else if (type == Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else if (type == LocalDate.class) {
            LocalDateTime dateTime = dateTime(columnIndex);
            value = dateTime == null ? null : dateTime.toLocalDate();
        } else if (type == LocalDateTime.class) {
            value = dateTime(columnIndex);
        } else if (type == Object.class) {
            value = getObject(columnIndex);
        } else {
            throw notSupported();
        }
        return wasNull ? null : type.cast(value);
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        if (map != null && !map.isEmpty()) {
            throw notSupported();
        }
        return getObject(columnIndex);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = text(columnIndex);
        return value == null ? null : new StringReader(value);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ColumnMetadata(connection, columns, null);
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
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
    public String getCursorName() throws SQLException {
        throw notSupported();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return !rows.isEmpty() && index < 0;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return !rows.isEmpty() && index >= rows.size();
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkOpen();
        return !rows.isEmpty() && index == 0;
    }

    @Override
    public boolean isLast() throws SQLException {
        checkOpen();
        return !rows.isEmpty() && index == rows.size() - 1;
    }

    @Override
    public int getRow() throws SQLException {
        checkOpen();
        return index >= 0 && index < rows.size() ? index + 1 : 0;
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public void afterLast() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean first() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean last() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean previous() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        if (direction != FETCH_FORWARD) {
            throw forwardOnly();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkOpen();
        return FETCH_FORWARD;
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
    public int getType() throws SQLException {
        checkOpen();
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkOpen();
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public void insertRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw notSupported();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateRow() throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw notSupported();
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw notSupported();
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
