package BriteTix;

import java.sql.SQLException;

/**
 * Converts this driver exception to an SQLException, keeping message, SQL state, error code and cause.
 */
public class SqlExceptionAdapter extends DriverException {
   public SqlExceptionAdapter() {}

   public SqlExceptionAdapter(String message, String sqlState) {
      super(message, sqlState);
   }

   @Override
   public SQLException toSqlException() {
      return new SQLException(this.getMessage(), this.getSqlState(), this.errorCode, this.getCause());
   }
}
