package BriteTix;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's CallableStatement: a prepared EXEC or {call name(?, ...)} statement whose parameters are set by
 * position and which runs the procedure through StatementRunner. The procedures return their results as result
 * sets and have no OUT parameters; parameters are not named.
 */
public class JdbcCallableStatement extends JdbcPreparedStatement implements CallableStatement {
    public JdbcCallableStatement(JdbcConnection connection, String sql) {
        super(connection, sql);
    }

    private static SQLException noOutParameters() {
        return new SqlExceptionAdapter("The procedures have no OUT parameters; their results come as result sets.", "07009").toSqlException();
    }

    private static SQLException noNamedParameters() {
        return new SQLFeatureNotSupportedException("Parameters are set by position, not by name.");
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        throw noOutParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream stream) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream stream, int length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream stream, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream, int length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBlob(String parameterName, InputStream stream) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBlob(String parameterName, InputStream stream, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public void setURL(String parameterName, URL x) throws SQLException {
        throw noNamedParameters();
    }

    @Override
    public boolean wasNull() throws SQLException {
        return false;
    }
}
