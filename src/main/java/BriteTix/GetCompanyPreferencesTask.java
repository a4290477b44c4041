/*
 * Sends a GETCOMPANYPREFERENCES request. open builds the request text, fills the request
 * parameters with it, the table name, zero pushed rows and a limit of -1, registers the field map
 * as columnsMap, then submits with a new paged result. update passes the sink's application value
 * to the context as an option and finishes the request. prepareQuery returns an empty string.
 */
package BriteTix;

import java.util.Hashtable;

public class GetCompanyPreferencesTask extends IntacctRequestBuilder implements RequestTask, SyncOperation {
   @Override
   public String prepareQuery() {
      return "";
   }

   @Override
   public void open(Connection connection) throws DataException {
      this.initialize(connection);
      this.queryBuilder.initCriteria();
      Hashtable columns = this.queryBuilder.getFieldMap();
      String request = this.buildRequest("GETCOMPANYPREFERENCES");
      this.requestParams.put("data", request);
      this.requestParams.put("tablename", this.objectName);
      this.requestParams.put("pushedrows", "0");
      this.requestParams.put("limit", "-1");
      this.requestContext.setAttribute("columnsMap", columns);
      // Emptied before submitting, so the new request starts with no pending rows.
      this.pendingRows.clear();
      PagedQueryResult result = new PagedQueryResult();
      this.requestContext.submit(result, this.requestParams, this);
   }

   @Override
   public void update(UpdateSink sink) throws DataException {
      this.requestContext.setOption("application", sink.get("application"));
      this.requestContext.finish();
   }
}
