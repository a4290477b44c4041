/*
 * Builds and sends paged read requests for a report table. prepareRequest takes the row limit and
 * page size and decodes the rows@next continuation token. It trims the page to the limit and sends
 * the payload from buildReadQuery with this object as the completion listener. buildReadQuery
 * picks one of three forms: legacy readByQuery for a first page, legacy readMore for a
 * continuation, or the query form with an offset. The field list is the aggregate's fields minus
 * the aggregate placeholder names, plus the key column and any subclass extras. Subclasses adjust
 * it through getDocParId, addExtraFields, getExtraFields and prepareResult.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

public class ReadByQueryReport extends AbstractAggregateReport implements CompletionListener
{
  /**
   * Offset used by the query form; when empty on a first page it is sent as "0".
   */
  private String startOffset = "";
  /**
   * Assigned in prepareRequest before either early return; onComplete reads it to copy the legacy
   * total count.
   */
  private RowCountOption totalCount;

  public void setStartOffset(String startOffset)
  {
    this.startOffset = startOffset;
  }

  protected String getStartOffset()
  {
    return startOffset;
  }

  /**
   * Empty here, so no docparid element is written unless a subclass returns one.
   */
  protected String getDocParId()
  {
    return "";
  }

  public String buildReadQuery(UpdateSink request, String fieldsToReturn, int pageSize, String resultId, boolean useLegacy) throws DataException
  {
    aggregate.setSqlMode(useLegacy);

    String payload;
    boolean empty = true;
    if(!(StringUtil.isEmpty(fieldsToReturn) &&
        StringUtil.isEmpty(resultId) &&
        StringUtil.isEmpty(startOffset)))
      empty = false;
    // Any non-empty field token, result id or start offset makes this a continuation page. For
    // example, a legacy token "200" without a '|' leaves the token in fieldsToReturn and resultId
    // null, so buildReadMorePayload sends only the object name.
    if(!empty)
      payload = buildMorePayload(request, resultId, pageSize, useLegacy);
    else
      payload = buildPagedPayload(request, pageSize, useLegacy);
    return wrapRequest(request, payload);
  }

  private String buildPagedPayload(UpdateSink request, int pageSize, boolean useLegacy) throws DataException
  {
    // Criteria must be built before getCriteria is read below.
    aggregate.initCriteria();

    // The period rule is checked only on first pages, not on continuations.
    checkPeriodRequired();

    ArrayList<String> fieldNames = getFieldNames();


    if(useLegacy)
      return buildReadByQueryPayload(fieldNames, pageSize);

    // Column arguments of functions in the statement's filter, passed on to addSelectFields.
    ArrayList<String> dupesDetectedInFilter = collectColumnNames(query.getStatement().getFilterFields());

    String offset = startOffset;
    if(StringUtil.isEmpty(startOffset))
      offset = "0";
    return buildQueryPayload(request, fieldNames, dupesDetectedInFilter, pageSize, offset);
  }

  private void checkPeriodRequired() throws DataException
  {
    // Only GLACCOUNTBALANCE, compared ignoring case, needs a period.
    if(!StringUtil.equalsIgnoreCase(tableName, "GLACCOUNTBALANCE"))
      return;

    boolean valid = true;
    // A substring test for PERIOD on the built criteria text.
    if(!StringUtil.contains(aggregate.getCriteria(), "PERIOD", true))
      valid = false;

    if(valid)
      return;

    throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.SQL, "Queries to Glaccountbalance must include a Period. See http://docs.example/help/pg_table-glaccountbalance.htm for more details."));
  }

  private String buildMorePayload(UpdateSink request, String resultId, int pageSize, boolean useLegacy) throws DataException
  {
    // A legacy continuation needs only readMore, so the criteria are not rebuilt.
    if(useLegacy)
      return buildReadMorePayload(resultId);

    aggregate.initCriteria();

    ArrayList<String> fieldNames = getFieldNames();
    ArrayList<String> dupesDetectedInFilter = collectColumnNames(query.getStatement().getFilterFields());
    // startOffset may be empty here. In non-legacy mode a token without '|' makes the call a
    // continuation through fieldsToReturn alone, and the offset element is then sent empty.
    return buildQueryPayload(request, fieldNames, dupesDetectedInFilter, pageSize, startOffset);
  }

  private String buildReadByQueryPayload(ArrayList<String> fieldNames, int pageSize) throws DataException
  {
    PayloadBuilder putStats = new PayloadBuilder();
    putStats.setEscaping(false);
    String prefix = "readByQuery[0]/";
    putStats.add(prefix + "object", getTableName(), false);
    String allFields = StringUtil.join(",", fieldNames);
    putStats.add(prefix + "fields", allFields, false);
    putStats.add(prefix + "query", aggregate.getCriteria(), false);
    putStats.add(prefix + "pagesize", pageSize+"", false);
    String docParId = getDocParId();
    if(!StringUtil.isEmpty(docParId))
      putStats.add(prefix + "docparid", docParId, false);
    putStats.add(prefix + "returnFormat", getReturnFormat(), false);
    return putStats.toString();
  }

  private String buildReadMorePayload(String resultId) throws DataException
  {
    PayloadBuilder putAttr = new PayloadBuilder();
    putAttr.setEscaping(false);
    String prefix = "readMore[0]/";

    // With a result id that result is continued; without one only the object name is sent.
    if(!StringUtil.isEmpty(resultId))
      putAttr.add(prefix + "resultId", resultId, false);
    else
      putAttr.add(prefix + "object", getTableName(), false);

    return putAttr.toString();
  }

  private String buildQueryPayload(UpdateSink request, ArrayList<String> fieldNames, ArrayList<String> dupesDetectedInFilter, int pageSize, String startOffset)
      throws DataException{
    PayloadBuilder putAttr = new PayloadBuilder();
    putAttr.setEscaping(false);
    String prefix = "query[0]/";
    putAttr.add(prefix + "object", StringUtil.normalizeName(getTableName()), false);
    String query = StringUtil.join(",", fieldNames);
    // An empty field list gives an empty array rather than one empty field.
    String[] fields = StringUtil.isEmpty(query) ? new String[0] : StringUtil.split(query, ",");
    addSelectFields(putAttr, prefix, fields, dupesDetectedInFilter);
    String docParId = getDocParId();
    if(!StringUtil.isEmpty(docParId))
      putAttr.add(prefix + "docparid", docParId, false);
    String filter = aggregate.getCriteria();
    if(!StringUtil.isEmpty(filter))
      putAttr.add(prefix + "filter", filter, false);
    addOrderBy(putAttr, prefix, aggregate.getSortList());
    // ShowPrivateEntityData is read from the request parameters and defaults to false.
    addOptions(putAttr, prefix, true, StringUtil.toBoolean(request.get("ShowPrivateEntityData"), false), getReturnFormat());
    putAttr.add(prefix + "pagesize", Integer.toString(pageSize), false);
    // This is the startOffset parameter, which shadows the field of the same name.
    putAttr.add(prefix + "offset", startOffset, false);
    return putAttr.toString();
  }

  protected ArrayList<String> getFieldNames() throws DataException
  {
    // Duplicate field names are kept.
    ArrayList<String> allFieldsWithDups = new ArrayList<String>();
    String fields = aggregate.getFieldList();
    String[] all = StringUtil.split(fields, true);
    for(int q = 0; q < all.length; q++)
      allFieldsWithDups.add(all[q]);

    ArrayList<String> blacklist = new ArrayList<String>();
    blacklist.add("ItemAggregate");
    blacklist.add("SubtotalAggregate");
    // Subclasses may add more names to exclude before the removal.
    addExtraFields(blacklist);
    removeNull(allFieldsWithDups, blacklist);

    // The key column is added only when no field already equals it, compared ignoring case.
    if(needsItemAggregate())
    {
      String keyColumn = getKeyColumn();
      boolean contains = false;
      for(int q = 0; q < allFieldsWithDups.size(); q++)
        if(StringUtil.equalsIgnoreCase(allFieldsWithDups.get(q), keyColumn))
        {
          contains = true;
          break;
        }
      if(!contains)
        allFieldsWithDups.add(keyColumn);
    }
    // Extras are appended last, with no duplicate check.
    for(String extraField : getExtraFields())
      allFieldsWithDups.add(extraField);
    return allFieldsWithDups;
  }

  protected void addExtraFields(ArrayList<String> names) { }

  protected ArrayList<String> getExtraFields() throws DataException { return new ArrayList<String>(); }

  protected String getReturnFormat() throws DataException
  {
    // ReturnFormatAsXML defaults to true, so the format is "xml" unless it is set false.
    return ((Session) connection).getBoolean("ReturnFormatAsXML", true)?"xml":"json";
  }

  // Removes every occurrence of the excluded names from the field list.
  private static void removeNull(ArrayList<String> fieldNames, ArrayList<String> x)
  {
    if(fieldNames == null || fieldNames.size() == 0 || x == null || x.size() == 0)
      return;
    for(String field : x)
    {
      // ArrayList.remove drops one equal element per call, so the loop repeats until none is left;
      // the match is by equals, so case must agree.
      while(fieldNames.size() != 0 && fieldNames.remove(field)) { }
      if(fieldNames.size() == 0)
        break;
    }
  }

  @Override
  public void prepareRequest(Connection request) throws DataException
  {
    boolean useLegacy = useLegacyMode();

    // this.request is the inherited field; the unqualified request in this method is the
    // Connection parameter, which shadows it.
    RequestPager pager = new RequestPager(this.request, connection, useLegacy);
    totalCount = getCountAggregate(query.getStatement().getLimitValue());
    // When the count aggregate is enabled, its limit replaces the statement's limit value.
    int maxRows = (totalCount.isEnabled()) ? totalCount.getLimit() : query.getStatement().getLimitValue();
    String fieldsToReturn = "";
    int offset = 0;
    String resultId = null;

    // Default page size is 1000 when the pager parameters give none.
    int pageSize = StringUtil.toInt(pager.getParams().get("pagesize"), 1000);

    if(!StringUtil.isEmpty(request.getString("rows@next")))
    {
      fieldsToReturn = request.getString("rows@next");
      // Token "200|abc" gives offset 200; in legacy mode "abc" becomes the result id, otherwise it
      // becomes the start offset and fieldsToReturn is cleared.
      String[] parts = StringUtil.split(fieldsToReturn, false, "|");
      offset = StringUtil.parseInt(parts[0]);
      if(parts.length > 1)
        if(useLegacy)
          resultId = parts[1];
        else
        {
          setStartOffset(parts[1]);
          fieldsToReturn = null;
        }
    }    // no more rows --> return
    if(maxRows > 0 && offset >= maxRows)
      return;    // page size exceeds the limit
    // With maxRows 500, offset 400 and pageSize 1000, the page is trimmed to 100 rows.
    if(maxRows > 0 && pageSize > maxRows - offset)
    {
      pageSize = maxRows - offset;
    }

    pager.bind(this, offset);

    UpdateSink attr = pager.getParams();
    attr.put("data", buildReadQuery(attr, fieldsToReturn, pageSize, resultId, useLegacy));
    Hashtable<String, String> csMap = getAggregateMap();    // add the key column to the column map
    if(needsItemAggregate())
    {
      String keyColumn = getKeyColumn();
      // Maps the key column, as added in getFieldNames, to its column.
      csMap.put(keyColumn, StringUtil.normalizeName(keyColumn));
    }
    request.set("columnsMap", csMap);
    applyExtras(request);
    // The pager's parameters go out as the request row, with this object as the completion
    // listener.
    request.execute(new PagedQueryResult(), (Row) attr, this);
  }

  @Override
  public void onComplete(UpdateSink attr) throws DataException
  {
    // useLegacy here is the inherited field, not the local set in prepareRequest; the total count
    // is copied only in that mode with the count aggregate enabled.
    if(totalCount != null && totalCount.isEnabled() && useLegacy)
      attr.put(totalCount.getColumnName(), request.getResponse().get("totalCount"));
    // Results are applied before the prepareResult hook, and the request is finished last.
    applyResult(attr);    
    prepareResult(attr);
    request.finish();
  }

  public void prepareResult(UpdateSink endRow) throws DataException {}

  /*
  * returns "column,name" pairs for the column arguments of function expressions
  */
  private ArrayList<String> collectColumnNames(SortCollection<FilterField> filter)
  {
    ArrayList<String> result = new ArrayList<String>();
    for(FilterField field : filter)
      if(field instanceof FilterGroup)
      {
        SortCollection<Criteria> subFields = ((FilterGroup)field).getArguments();
        ColumnDef firstCol = null;
        for(int q = 0; q < subFields.size(); q++)
          if(subFields.get(q) instanceof WildcardField)
          {
            if(firstCol == null)
            {
              ColumnDef[] allColumns = columns.getColumns();
              if(allColumns.length == 0)
                continue;
              for(ColumnDef col : allColumns)
                if(col.isKey())
                {
                  firstCol = col;
                  break;
                }
            }
            if(firstCol != null)
            {
              // Each pair is the quoted column name, a comma, then the normalized function name.
              result.add(StringUtil.quote(firstCol.getName()) + "," + StringUtil.normalizeName(field.getName()));
            }


          }
          else if(subFields.get(q) instanceof ColumnExpression)
            result.add(StringUtil.quote(((ColumnExpression)subFields.get(q)).getName()) + "," + StringUtil.normalizeName(field.getName()));
      }
    return result;
  }
}
