package BriteTix;

import java.sql.SQLException;

public abstract class DriverException extends DataException
{
    protected int errorCode;
    protected String sqlState;

    public DriverException() {}

    public DriverException(String message, String sqlState)
    {
        super(message);
        this.sqlState = sqlState;
    }

    public String getSqlState()
    {
        return sqlState;
    }

    public abstract SQLException toSqlException() ;

    @Override
    public String toString()
    {
        // The SQL state is preferred; the error code is shown only when it is empty.
        if (!StringUtil.isEmpty(sqlState))
            return "SQLState " + sqlState + ": " + getMessage();
        else
            return "Class " + errorCode + " error: " + getMessage();
    }
}
