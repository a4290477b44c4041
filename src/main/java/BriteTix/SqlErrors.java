package BriteTix;

import java.sql.SQLException;

/** The SQLExceptions of the JDBC metadata classes. */
class SqlErrors {
    static SQLException create(String message) {
        return new SQLException(message);
    }

    static SQLException wrap(Exception e) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        if (e instanceof DataException) {
            return ((DataException) e).toSqlException();
        }
        return new SQLException(e.getMessage(), e);
    }
}
