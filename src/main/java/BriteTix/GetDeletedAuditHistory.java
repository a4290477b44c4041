package BriteTix;

import java.util.Hashtable;

/**
 * Requests deleted AuditHistory records page by page.
 */
public class GetDeletedAuditHistory extends IntacctRequestBuilder implements RequestProcessor, CompletionListener  {

  /**
   * The result id the next page is read by, taken from the rows@next token of the page before.
   */
  private String nextCursor; 

  @Override
  public void run(Connection connection) throws DataException
  {
    String startPage = "";
    initialize(connection);
    // A missing supportgetdeleted value counts as supported; only an explicit false rejects the
    // statement.
    if (!StringUtil.toBoolean(CriteriaHelper.loadTable(connection, objectName, true).get("supportgetdeleted"), true))
      throw ErrorFactory.create(393220, ErrorCategory.SQL,
          "The {0} statement is not supported for table [{1}].",
          CriteriaHelper.getTypeName(query.getType()), objectName);
    // -1 when pagesize is not set; the limit clamp below never raises it, so -1 is passed on as
    // is.
    int pageSize = StringUtil.toInt(requestParams.get("pagesize"), -1);
    int maxRows = queryBuilder.getMaxRows();
    int offset = 0;
    if (!StringUtil.isEmpty(requestContext.getString("rows@next")))
    {
      startPage = requestContext.getString("rows@next");
      // rows@next is "offset|cursor", for example "200|abc" to resume at row 200 with cursor abc (in
      // legacy mode; otherwise the cursor part is the next page's start).
      String[] parts = StringUtil.split(startPage, false, "|");
      offset = StringUtil.parseInt(parts[0]);
      nextCursor = parts[1];
    }

    // A maxRows of zero or less means no limit; otherwise stop once the offset reaches it.
    if (maxRows > 0 && offset >= maxRows)
      return;
    // Shrinks the last page to the rows left; maxRows 500, offset 400, pageSize 1000 asks for 100.
    if (maxRows > 0 && pageSize > maxRows - offset)
      pageSize = maxRows - offset;
    
    // readByQuery pages by the result id (readMore); the query function starts its next page at the token's start.
    String xml = buildRequestEnvelope("GETDELETED", "AuditHistory", useLegacy ? startPage : "", pageSize, nextCursor, "", "" );
    Hashtable<String, String> csMap = new Hashtable<String, String>();
    String storedCriteria = getGetDeleteKey(columnMetadata);
    if (StringUtil.isEmpty(storedCriteria))
      storedCriteria = findKey(columnMetadata, true);
    csMap.put(mapColumnName(storedCriteria, columnMetadata), storedCriteria);
    requestParams.put("operation", "GETDELETED");
    requestParams.put("data", xml);
    requestParams.put("tablename", "AuditHistory");
    requestParams.put("pushedrows", offset + "");
    requestParams.put("limit", maxRows + "");
    requestContext.set("columnsMap", csMap);
    // Cleared before executing so this page starts with no leftover rows.
    pendingRows.clear();
    requestContext.execute(new PagedQueryResult(), requestParams, this);
  }

  @Override
  public void onComplete(UpdateSink sink) throws DataException
  {
    requestContext.finish();
  }

  @Override  
  public String getIdentifier()
  {
	return null;  
  }
}
