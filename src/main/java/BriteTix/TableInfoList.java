/*
 * Indexed list of TableInfo items. Lookup by index or name casts the stored item. Ordering
 * compares catalog, then schema, then name. Filtering on TableName also tries InternalTableName.
 * Column values map known column names to table properties and fall back to the table name. The
 * Object-typed overrides cast and delegate to the TableInfo overloads.
 */
package BriteTix;

public class TableInfoList
  extends IndexedList
{
  public TableInfoList(TableInfo[] tblArray)
  {
    super(tblArray);
  }
  
  public TableInfoList()
  {
    // Creates an empty list.
    super(new TableInfo[0]);
  }
  
  public TableInfo getTable(int ndx)
    throws DataException
  {
    return (TableInfo)getItem(ndx);
  }
  
  public TableInfo getTableByName(String tableName)
    throws DataException
  {
    return (TableInfo)getItemByName(tableName);
  }
  
  public TableInfo[] getTables()
  {
    // Copies the items into a new array, so changing the array leaves the list unchanged.
    return (TableInfo[])items.toArray(new TableInfo[items.size()]);
  }
  
  public int indexOfTable(String catalog, String schema, String tableName)
  {
    int colCount = count();
    // A probe that sets only catalog, schema and name, compared with each entry through
    // compareTables.
    TableInfo ti = new TableInfo(catalog, schema, tableName, null, null, null, false, null);
    for (int i = 0; i < colCount; i++) {
      try
      {
        TableInfo otherTi = getTable(i);
        if (0 == compareTables(ti, otherTi)) {
          return i;
        }
      }
      catch (Exception ignored) {}
    }
    // -1 means no entry matched all three parts.
    return -1;
  }
  
  @Override
  public String getTableValue(int ndx, String tagName)
    throws DataException
  {
    return ((TableInfo)getItem(ndx)).getValue(tagName);
  }
  
  @Override
  public String getTableValueByName(String tableName, String tagName)
    throws DataException
  {
    return ((TableInfo)getItemByName(tableName)).getValue(tagName);
  }
  
  public int compareTables(TableInfo ti, TableInfo otherTi)
  {
    // A null table sorts before a non-null one, and two nulls compare equal.
    if (ti != null)
    {
      if (otherTi != null)
      {
        int rslt = compareValues(ti.getCatalog(), otherTi.getCatalog());
        if (rslt != 0) {
          return rslt;
        }
        // Example: with equal catalogs, schema "a" against schema "b" decides the result and names
        // are never compared.
        rslt = compareValues(ti.getSchema(), otherTi.getSchema());
        if (rslt != 0) {
          return rslt;
        }
        return compareValues(ti.getName(), otherTi.getName());
      }
      return 1;
    }
    if (otherTi != null) {
      return -1;
    }
    return 0;
  }
  
  protected String getTableName(TableInfo ti)
  {
    return ti.getName();
  }
  
  protected String getColumnValue(TableInfo ti, String columnName)
  {
    if (StringUtil.areEqual("CatalogName", columnName)) {
      return ti.getCatalog();
    }
    if (StringUtil.areEqual("SchemaName", columnName)) {
      return ti.getSchema();
    }
    if (StringUtil.areEqual("TableName", columnName)) {
      return ti.getName();
    }
    if (StringUtil.areEqual("InternalTableName", columnName)) {
      return ti.getValue("InternalTableName");
    }
    if (StringUtil.areEqual("TableType", columnName)) {
      return ti.getType();
    }
    // Unknown column names fall back to the table name.
    return ti.getName();
  }
  
  protected boolean isFilterMatch(TableInfo ti, int criteria, String value, String tagName)
  {
    // Criteria 1001 ignores value and tagName and matches only tables that are not flagged.
    if (criteria == 1001) {
      return !ti.isFlagged();
    }
    // For TableName filters, a match on a non-empty internal name is enough; otherwise the normal
    // match on tagName decides.
    if ((tagName != null) && (tagName.equals("TableName")))
    {
      String intTblName = ti.getValue("InternalTableName");
      if ((intTblName != null) && (intTblName.length() > 0) && 
        (super.isFilterMatch(ti, criteria, value, "InternalTableName"))) {
        return true;
      }
    }
    return super.isFilterMatch(ti, criteria, value, tagName);
  }
  
  @Override
  protected void throwInvalidIndex(int ndx)
    throws DataException
  {
    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid table index [{0}].", Integer.valueOf(ndx));
  }
  
  @Override
  protected void throwInvalidName(String name)
    throws DataException
  {
    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid table name '{0}'", new Object[] { name });
  }
  
  @Override
  protected boolean isFilterMatch(Object obj, int criteria, String value, String tagName)
  {
    // Items that are not TableInfo fail the cast with ClassCastException.
    return isFilterMatch((TableInfo)obj, criteria, value, tagName);
  }
  
  @Override
  protected String getColumnValue(Object obj, String columnName)
  {
    return getColumnValue((TableInfo)obj, columnName);
  }
  
  @Override
  protected String getTableName(Object obj)
  {
    return getTableName((TableInfo)obj);
  }
  
  @Override
  public int compare(Object t1, Object t2)
  {
    return compareTables((TableInfo)t1, (TableInfo)t2);
  }
}
