package BriteTix;

import java.sql.SQLException;

/** The SQLException a JDBC caller receives for a driver error. */
public class SqlExceptionFactory {
    public static SQLException create(DataException e) {
        return e.toSqlException();
    }
}
