package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A paged read whose rows a subclass completes with a lookup of its own: resolveValue may add columns to the
 * request's column map, listColumns names the fields it needs read besides the selected ones, and update gets
 * each row read and emits it (super.update).
 */
public abstract class BaseLookup extends ReadByQueryReport
{
  /** The statement's context (not the settings the report bases keep under the same name). */
  protected Connection connection;
  /** The lookup runs only when the rows' item aggregate is asked for (IncludeDetailAggregate). */
  protected boolean enabled;
  protected String objectName;
  /** What resolveValue and listColumns read: the request's column map and the selected columns. */
  protected final BaseLookup context = this;

  @Override
  public void initialize(Connection c) throws DataException
  {
    super.initialize(c);
    connection = c;
    objectName = getTableName();
    enabled = includeDetailAggregate;
  }

  public String resolveValue(UpdateSink sink, String columnName, int nullHandlingMode, String defaultValue,
      boolean lookupEnabled) throws DataException
  {
    return columnName;
  }

  protected ArrayList<String> listColumns() throws DataException
  {
    return new ArrayList<String>();
  }

  /** The request's column map: internal name to column. */
  public Hashtable<String, String> getColumnMap()
  {
    return getAggregateMap();
  }

  /** The fields the statement selects. */
  public String[] getColumnNames()
  {
    return StringUtil.split(aggregate.getFieldList(), true);
  }

  @Override
  protected ArrayList<String> getExtraFields() throws DataException
  {
    resolveValue(null, null, 0, null, enabled);
    return listColumns();
  }

  @Override
  public void onComplete(UpdateSink row) throws DataException
  {
    applyResult(row);
    update(row);
  }

  public void update(UpdateSink sink) throws DataException
  {
    request.finish();
  }

  /** The group tables whose members are read by their member type. */
  protected boolean isMemberTable()
  {
    return StringUtil.equalsIgnoreCase(objectName, "GLACCTGRP");
  }

  /** Legacy reads filter by query text (ParentKey = 'x'), the others by filter XML. */
  protected boolean isParentFilter() throws DataException
  {
    return useLegacyMode();
  }

  protected String getResponseFormat() throws DataException
  {
    return getReturnFormat();
  }

  protected String prepareRequest(UpdateSink data, String body) throws DataException
  {
    return wrapRequest(data, body);
  }

  static void addSelectColumns(XmlBuilder xml, String queryTag, String[] fields, ArrayList<String> dateLiteralFields)
      throws DataException
  {
    addSelectFields(xml, queryTag, fields, dateLiteralFields);
  }
}
