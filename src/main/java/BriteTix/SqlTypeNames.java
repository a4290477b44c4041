package BriteTix;

import java.sql.JDBCType;

/** The JDBC name of an SQL type code. */
class SqlTypeNames {
    static String getTypeName(int sqlType) {
        try {
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.OTHER.getName();
        }
    }
}
