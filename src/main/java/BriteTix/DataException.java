package BriteTix;

import java.sql.SQLException;

/** An error inside the driver; it leaves the driver as an SQLException (see toSqlException). */
public class DataException extends Exception {
    public DataException() {}

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The SQLException a JDBC caller receives for this error, built through SqlExceptionAdapter. */
    public SQLException toSqlException() {
        SqlExceptionAdapter adapter = new SqlExceptionAdapter(getMessage(), null);
        adapter.initCause(this);
        return adapter.toSqlException();
    }
}
