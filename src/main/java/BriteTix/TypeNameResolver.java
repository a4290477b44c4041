package BriteTix;

import java.sql.JDBCType;

/** The type name of a column as the JDBC metadata reports it. */
public class TypeNameResolver {
    public static String getTypeName(ColumnDef column, TypeContext context) throws DataException {
        String nativeType = column.getAttribute("NativeType");
        if (context.nativeTypes && !StringUtil.isEmpty(nativeType)) {
            return nativeType;
        }
        try {
            return JDBCType.valueOf(column.getSqlType()).getName();
        } catch (IllegalArgumentException e) {
            throw new ServiceException(ErrorCategory.METADATA, 0, "Unknown SQL type " + column.getSqlType() + " of column " + column.getName(), e);
        }
    }
}
