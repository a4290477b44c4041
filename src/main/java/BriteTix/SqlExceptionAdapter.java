package BriteTix;

import java.sql.SQLException;

/**
 * Converts this driver exception to an SQLException, keeping message, SQL state and cause.
 */
public class SqlExceptionAdapter extends DriverException {
   @Override
   public SQLException toSqlException() {
      return new SQLException(this.getMessage(), this.getSqlState(), this.getCause());
   }
}
