package BriteTix;

import java.sql.Types;

/** The Java class a column of an SQL type is read as. */
public class SqlTypeMapper {
    public static String getJavaClassName(int sqlType) {
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return Boolean.class.getName();
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class.getName();
            case Types.BIGINT: return Long.class.getName();
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Double.class.getName();
            case Types.DECIMAL: case Types.NUMERIC: return java.math.BigDecimal.class.getName();
            case Types.DATE: return java.sql.Date.class.getName();
            case Types.TIME: return java.sql.Time.class.getName();
            case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return byte[].class.getName();
            default: return String.class.getName();
        }
    }
}
