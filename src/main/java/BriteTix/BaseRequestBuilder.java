package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The paged read request of a table (ReadByQueryReport) under the names its request-builder subclasses use:
 * the connection's settings as properties, the query's filter builder as criteria, the statement's context as
 * session; buildRequest is the read body (legacy readByQuery/readMore or query), postProcess runs on each row read.
 */
public class BaseRequestBuilder extends ReadByQueryReport {
    protected ConnectionSettings properties;
    protected FilterBuilder criteria;
    protected Connection session;
    protected boolean subtotalsEnabled;

    @Override
    public void initialize(Connection c) throws DataException {
        super.initialize(c);
        properties = connection;
        criteria = aggregate;
        session = request;
        subtotalsEnabled = includeDetailAggregate;
    }

    public String getObjectName() {
        return getTableName();
    }

    /** Names left out of the field list (ItemAggregate and SubtotalAggregate always are). */
    protected void addFieldNames(ArrayList<String> fieldNames) {
    }

    @Override
    protected void addExtraFields(ArrayList<String> names) {
        addFieldNames(names);
    }

    @Override
    public String buildReadQuery(UpdateSink request, String fieldsToReturn, int pageSize, String resultId, boolean useLegacy) throws DataException {
        return buildRequest(request, fieldsToReturn, pageSize, resultId, useLegacy);
    }

    /** The read body of one page; requestCountOnly is the legacy form (readByQuery, then readMore by parentkey). */
    public String buildRequest(UpdateSink row, String xmlns, int pagesize, String parentkey, boolean requestCountOnly) throws DataException {
        return super.buildReadQuery(row, xmlns, pagesize, parentkey, requestCountOnly);
    }

    protected boolean useReadByQuery() throws DataException {
        return useLegacyMode();
    }

    protected Hashtable<String, String> getAggregates() {
        return getAggregateMap();
    }

    protected String getOffset() {
        return getStartOffset();
    }

    @Override
    public void prepareResult(UpdateSink row) throws DataException {
        postProcess(row);
    }

    /** Runs on each row read, before it is emitted. */
    public void postProcess(UpdateSink row) throws DataException {
    }

    static void appendFields(XmlBuilder xml, String queryTag, String[] fields, ArrayList<String> dateLiteralFields) throws DataException {
        addSelectFields(xml, queryTag, fields, dateLiteralFields);
    }

    static void appendSorting(XmlBuilder xml, String queryTag, ArrayList<String> orderBy) throws DataException {
        addOrderBy(xml, queryTag, orderBy);
    }

    static void appendOptions(XmlBuilder xml, String queryTag, boolean caseInsensitive, boolean showPrivate, String returnFormat) throws DataException {
        addOptions(xml, queryTag, caseInsensitive, showPrivate, returnFormat);
    }
}
