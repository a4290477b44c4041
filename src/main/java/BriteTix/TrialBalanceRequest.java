/*
 * Sends the GETTRIALBALANCES request. execute initializes from the connection, loads the field
 * map, and fills the request parameters with the data, the table name, zero pushed rows and no
 * limit (-1). It then stores the column map on the request context, clears the pending rows, and
 * runs a paged query with this object as the handler.
 */
package BriteTix;

import java.util.Hashtable;

/**
 * Request builder for the <code>GETTRIALBALANCES</code> operation.
 */
public class TrialBalanceRequest extends IntacctRequestBuilder implements ReportSource, RequestHandler {

    @Override
    public String prepareQuery() {
        return "";
    }

    @Override
    public void execute(final Connection connection) throws DataException {
        this.initialize(connection);

        this.queryBuilder.initCriteria();
        final Hashtable columnsMap = this.queryBuilder.getFieldMap();

        final String data = this.buildRequest("GETTRIALBALANCES");

        this.requestParams.set("data", data);
        this.requestParams.set("tablename", this.objectName);
        this.requestParams.set("pushedrows", "0");
        this.requestParams.set("limit", "-1");

        this.requestContext.setAttribute("columnsMap", columnsMap);
        // Pending rows are cleared before the query runs, so rows left from an earlier execute are
        // not carried into this one.
        this.pendingRows.clear();

        this.requestContext.runQuery(new PagedQueryResult(), this.requestParams, this);

    }

    @Override
	public void hasMemberFilters(UpdateSink session) throws DataException {
		/* Add the reporting period name to the context when set. */
		if (!StringUtil.isEmpty(reportingPeriodName)) {
			requestContext.setParameter("ReportingPeriodName", reportingPeriodName);
		}
		// submit runs whether or not a reporting period name was set.
		requestContext.submit();
	}
}
