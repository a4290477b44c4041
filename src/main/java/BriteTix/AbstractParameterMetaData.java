package BriteTix;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Base ParameterMetaData implementation.
 */
public abstract class AbstractParameterMetaData {
  private boolean closed = false;
  private FieldMap columnMap;
  private List<SqlNameValuePair> parameters;
  
  /**
   * Create the AbstractParameterMetaData instance.
   * @param parms the list of SqlNameValuePair instances.
   * @param columns the column map.
   */
  public AbstractParameterMetaData(List<SqlNameValuePair> parms, FieldMap columns) {
    parameters = parms;
    columnMap = columns;
  }
  
  /**
   * @see java.sql.ParameterMetaData#getParameterCount()
   */
  public int getParameterCount() throws SQLException {
    if (parameters != null) {
      return parameters.size();
    }
    return 0;
  }

  /**
   * @see java.sql.ParameterMetaData#getParameterClassName(int)
   */
  public String getParameterClassName(int param) throws SQLException {
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      return SqlTypeUtil.getClassName(def.getSqlType());
    }
    // A parameter with no matching column is reported as VARCHAR.
    return SqlTypeUtil.getClassName(Types.VARCHAR);
  }

  /**
   * @see java.sql.ParameterMetaData#getParameterMode(int)
   */
  public int getParameterMode(int param) throws SQLException {
    // Every parameter is reported as input-only.
    return ParameterMetaData.parameterModeIn;
  }

  /**
   * @see java.sql.ParameterMetaData#getParameterType(int)
   */
  public int getParameterType(int param) throws SQLException {
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      return def.getSqlType();
    }
    return Types.VARCHAR;
  }

  /**
   * @see java.sql.ParameterMetaData#getParameterTypeName(int)
   */
  public String getParameterTypeName(int param) throws SQLException {
    int dtype = Types.VARCHAR;
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      dtype = def.getSqlType();
    }
    try {
      return SqlTypeNames.getTypeName(dtype);
    }
    catch (Exception e) {
      throw SqlErrors.wrap(e);
    }
  }

  /**
   * @see java.sql.ParameterMetaData#getPrecision(int)
   */
  public int getPrecision(int param) throws SQLException {
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      return def.getPrecision();
    }
    return 0;
  }

  /**
   * @see java.sql.ParameterMetaData#getScale(int)
   */
  public int getScale(int param) throws SQLException {
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      return def.getScale();
    }
    return 0;
  }
  
  /**
   * @see java.sql.ParameterMetaData#isNullable(int)
   */
  public int isNullable(int param) throws SQLException {
    ColumnDef def = getParameterInfo(param);
    if (def != null) {
      if (def.isNullable()) {
        return ParameterMetaData.parameterNullable;
      }
      return ParameterMetaData.parameterNoNulls;
    }
    // Nullability is unknown when the parameter has no matching column.
    return ParameterMetaData.parameterNullableUnknown;
  }

  /**
   * @see java.sql.ParameterMetaData#isSigned(int)
   */
  public boolean isSigned(int param) throws SQLException {
    // Always reports false, whatever the parameter type.
    return false;
  }
  
  /**
   * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * @see java.sql.Wrapper#unwrap(java.lang.Class)
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isAssignableFrom(getClass())) {
      return iface.cast(this);
    }
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }
  
  /**
   * Ensure the index is valid for this statement.
   * 
   * @param index the parameter index to validate.
   * @throws SQLException if index is out of range.
   */
  void checkIndex(int index) throws SQLException {
    int count = getParameterCount();
    if (index < 1 || index > count) {
      throw SqlErrors.create(
          MessageFormatter.format("Index [{0}] in the parameter metadata is out of range.", index));
    }
  }
  
  /**
   * Retrieve the ColumnDef for the given parameter index or null if not found.
   * 
   * @param param the query parameter index to retrieve the parameter information for.
   * @return the ColumnDef instance for the parameter or null if not found.
   * @throws SQLException
   */
  private ColumnDef getParameterInfo(int param) throws SQLException {
    checkIndex(param);
    if (parameters != null && columnMap != null) {
      String name = parameters.get(param - 1).getName();
      if (columnMap.containsName(name)) {
        try {
          return (ColumnDef)columnMap.getItemByName(name);
        }
        catch (Exception e) {
          throw SqlErrors.wrap(e);
        }
      }
    }
    return null;
  }
}
