package BriteTix;

/** SqlTypeMapper under the name the parameter metadata uses. */
class SqlTypeUtil extends SqlTypeMapper {
    static String getClassName(int sqlType) {
        return getJavaClassName(sqlType);
    }
}
