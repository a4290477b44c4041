/*
 * Handles bulk JSON responses for one table. initialize takes the table name from the connection's
 * current row, loads that table's field map and table info, and builds a server-side filter. It
 * then creates a reader rooted at "/json/ia::result/" that calls handleRow back, and finally hands
 * a JSON connector to the subclass's configure. handleRow either buffers one status row per
 * response row, or copies rows that have a key into affectedRows. writeStatusRows and
 * writeAffectedRows later emit those buffers.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractBulkResponseHandler
  implements SchemaLoaderListener, RecordVisitor2
{
  protected Connection connection;
  protected String tableName;
  protected FieldMap fieldMap;
  protected TableInfo tableInfo;
  protected ServerSideFilterBuilder filterBuilder;
  protected ResponseReader reader;
  protected SourceTable table;
  protected Session session;
  protected boolean reportStatus;
  protected ArrayList<UpdateSink> affectedRows = new ArrayList();
  protected Vector<UpdateSink> statusRows = new Vector();
  protected ResultSink resultSink;
  
  @Override
  public void initialize(Session session, SourceTable table, TableContext tableContext)
    throws DataException
  {
    // configure runs last, so subclass code can rely on connection, tableName, fieldMap,
    // tableInfo, filterBuilder and reader already being set.
    this.connection = tableContext.getConnection();
    this.table = table;
    this.session = session;
    Connector jsonConnector = TypeMapper.createConnector(session, "");
    // The field map and table info lookups below are keyed on this name, so it must be read first.
    tableName = connection.current().get("table");
    Hashtable<String, String[]> errorJsonPathsHash = new Hashtable();
    // Five alternative response paths where an error message may sit, all registered under the
    // single "errormessagepath" option.
    errorJsonPathsHash.put("errormessagepath", new String[] {
      "/json/ia::result/ia::error/details", 
      "/json/ia::result/ia::error/message", 
      "/json/ia::result/ia::error/details/errorId", 
      "/json/ia::result/ia::error/details/[]/errorId", 
      "/json/ia::result/ia::error/errorId" });
    jsonConnector.setOptions(errorJsonPathsHash);
    fieldMap = CriteriaHelper.getFieldMap(connection, tableName);
    tableInfo = CriteriaHelper.getTableInfo(connection, tableName, true);
    filterBuilder = new ServerSideFilterBuilder(table.getFilter(), fieldMap);
    filterBuilder.build();
    reader = createReader(connection);
    configure(jsonConnector);
  }
  
  protected void writeStatusRows()
    throws DataException
  {
    // If either condition fails, statusRows stays buffered and nothing is written.
    if ((reportStatus) && (resultSink != null))
    {
      ColumnDef[] cols = new ColumnDef[1];
      // Status rows are written through one column definition, "key", sized 250.
      cols[0] = new ColumnDef("key", 12, 250);
      CriteriaHelper.writeRows(cols, session.getTempStore(), statusRows);
    }
  }
  
  protected void writeAffectedRows()
    throws DataException
  {
    if (affectedRows.size() > 0)
    {
      // The first row written holds only the count: with three buffered rows, "@affectedrows" is
      // "3", followed by the three copied rows.
      connection.current().set("@affectedrows", affectedRows.size() + "");
      connection.writeRow();
      for (UpdateSink row : affectedRows)
      {
        RowCopier.copy(row, connection.current());
        connection.writeRow();
      }
    }
  }
  
  protected ResponseReader createReader(Connection connection)
    throws DataException
  {
    ResponseReader responseReader = new ResponseReader(connection);
    responseReader.setListener(this);
    responseReader.setRootPath("/json/ia::result/");
    return responseReader;
  }
  
  @Override
  public void handleRow(Connection connection)
    throws DataException
  {
    // In status mode every row gets a status entry, even one with an empty key; otherwise rows
    // with an empty key are dropped.
    if (reportStatus)
    {
      UpdateSink from = connection.current();
      UpdateSink status = SinkFactory.create();
      
      fillStatus(from, status, "key");
      statusRows.add(status);
    }
    else if (!StringUtil.isEmpty(connection.current().get("key")))
    {
      UpdateSink row = connection.newRow();
      // Each named field is copied into a fresh row, so affectedRows keeps the values seen at this
      // call.
      String[] fieldNames = connection.current().getNames();
      for (String name : fieldNames) {
        row.set(name, connection.current().get(name));
      }
      affectedRows.add(row);
    }
  }
  
  protected abstract void configure(Connector connector)
    throws DataException;
  
  protected void fillStatus(UpdateSink from, UpdateSink status, String key)
    throws DataException
  {
    // Status code "204" is required for success only when the table carries updates and status
    // reporting is on.
    boolean changing = (table.getUpdates() != null) && (reportStatus);
    // Example: key "A1" with no error id succeeds on a plain read; on an update it succeeds only
    // if "ia::status" is "204", so "200" marks it failed.
    String errorCode = from.get("ia::status");
    if ((!StringUtil.isEmpty(from.get(key))) && 
      (StringUtil.isEmpty(from.get("ia::error.errorid"))) && (
      (!changing) || (StringUtil.areEqual("204", errorCode))))
    {
      status.set("Success", "true");
    }
    else
    {
      String msg = from.get("ia::error.details.message#1") + " - " + from.get("ia::error.details.message#2");
      // A failure copies the error message, the message id and the raw status code into the status
      // row.
      status.set("Success", "false");
      status.set("ErrorMessage", from.get("ia::error.message"));
      status.set("ErrorDescription", from.get("ia::error.additionalinfo.messageid"));
      status.set("ErrorStatusCode", errorCode);
    }
    // The key is copied in both branches, so each status row can be matched to its source row.
    status.set("key", from.get(key));
  }
}
