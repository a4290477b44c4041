package BriteTix;

import java.util.Hashtable;

/**
 * A table read by a gateway function of its own (getApprovalHistory, get_applications): the subclass builds the
 * function's body and names where its records stand; each record read goes through populateParams, which adds
 * what it needs and pushes it.
 */
public abstract class ApiRequest extends PagedQueryResult
{
  /** The statement, whose WHERE conditions give the function's arguments. */
  protected SourceTable context;

  public String getRequestBody()
  {
    return "";
  }

  public String buildXml() throws ServiceException
  {
    return getRequestBody();
  }

  public ResponseShape getResponseParser()
  {
    return null;
  }

  public ResponseShape getResponseShape()
  {
    return getResponseParser();
  }

  public void populateParams(UpdateSink aParams) throws ServiceException
  {
    query.pushRecord();
  }

  /** Sends the function in the statement's envelope and emits a row per record, the table's columns read from it. */
  public void execute(Connection connection) throws DataException
  {
    ParsedQuery statement = (ParsedQuery) connection.getParam("query");
    context = new SourceTable(statement.getSource());
    String tableName = statement.getSource().getTableName();
    IntacctRequestBuilder builder = new IntacctRequestBuilder();
    builder.initialize(connection);
    Row params = connection.createSink();
    params.set("data", StringUtil.format(builder.buildRequest("EXEC"), new String[] { buildXml() }));
    params.set("tablename", tableName);
    params.set("pushedrows", "0");
    params.set("limit", "-1");
    Hashtable<String, String> columnsMap = new Hashtable<String, String>();
    for (ColumnDef column : CriteriaHelper.loadColumns(connection, tableName).getColumns())
    {
      if (!StringUtil.isEmpty(column.getAttribute("other:internalname")))
        columnsMap.put(column.getAttribute("other:internalname"), column.getName());
    }
    connection.setAttribute("columnsMap", columnsMap);
    connection.setAttribute("responseShape", getResponseShape());
    connection.run(this, params);
  }

  @Override
  public void fetchNext(QueryRequest aQry) throws ServiceException
  {
    query = aQry;
    populateParams(aQry.getOutput());
  }
}
