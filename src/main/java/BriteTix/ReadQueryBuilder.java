package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT read by a request a subclass may build itself (buildReadQuery), each record handed to
 * exportVendorBankDetails, which may add columns to it (sharedData) before it is emitted. The default request is
 * the statement's own readByQuery or query, paged by readMore.
 */
public class ReadQueryBuilder implements CompletionListener {
    /** The statement's select list, WHERE and field map. */
    protected FilterBuilder fieldTracker;
    protected SourceTable statement;
    /** The row being handed on. */
    protected UpdateSink sharedData;
    private Connection context;
    private IntacctRequestBuilder builder;
    private final XmlResponse response = new XmlResponse();

    public String getObjectName() {
        return statement.getQuery().getTableName();
    }

    /** Reads the statement's rows: one request when a subclass builds its own, else page by page. */
    public List<Row> execute(Connection c) throws DataException {
        context = c;
        statement = (SourceTable) c.getParam("query");
        builder = new IntacctRequestBuilder();
        builder.initialize(c);
        FieldMap columns = CriteriaHelper.loadColumns(c, getObjectName());
        fieldTracker = new FilterBuilder(statement.getQuery(), columns, statement.getType());
        fieldTracker.setObjectName(getObjectName());
        fieldTracker.loadFields();
        boolean legacy = StringUtil.toBoolean(((Session) c.getParam("connection")).get("UseLegacy"), false);
        List<Row> rows = new ArrayList<>();
        String body = buildReadQuery(response, IntacctRequestBuilder.itemAggregateName, 0, "", false);
        while (true) {
            Row params = c.createSink();
            params.set("data", body);
            params.set("tablename", getObjectName());
            params.set("pushedrows", Integer.toString(rows.size()));
            params.set("limit", "-1");
            params.set("uselegacy", Boolean.toString(legacy));
            params.set("operation", "SELECT");
            c.setAttribute("columnsMap", fieldTracker.getFieldMap());
            c.getOutput().clear();
            c.execute(new PagedQueryResult(), params, this);
            rows.addAll(c.getOutput());
            Row last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            if (c.getOutput().isEmpty() || StringUtil.isEmpty(last.get("rows@next")) || StringUtil.isEmpty(last.get("ResultId"))) {
                return rows;
            }
            body = builder.buildRequestEnvelope("SELECT", getObjectName(), "readMore", 1000, last.get("ResultId"), "", "");
        }
    }

    /** The request of the statement: its readByQuery (legacy) or query. */
    public String buildReadQuery(XmlResponse parser, String aggregateName, int operation, String outerXml, boolean isAggregation) throws QueryException {
        try {
            return builder.buildRequestEnvelope("SELECT", getObjectName(), "", 1000, "", "", "");
        } catch (QueryException e) {
            throw e;
        } catch (DataException e) {
            throw new QueryException(ErrorCategory.SQL, 0, e.getMessage(), e);
        }
    }

    /** A function body in the request envelope. */
    protected String buildRequest(XmlResponse parser, String body) throws QueryException {
        try {
            return StringUtil.format(builder.buildRequest("EXEC"), new String[] { body });
        } catch (QueryException e) {
            throw e;
        } catch (DataException e) {
            throw new QueryException(ErrorCategory.SQL, 0, e.getMessage(), e);
        }
    }

    /** Emits the record handed on. */
    public void exportVendorBankDetails(XmlResponse parser) throws QueryException {
        context.finish();
    }

    @Override
    public void onComplete(UpdateSink row) throws DataException {
        sharedData = row;
        response.setRecord(row);
        exportVendorBankDetails(response);
    }
}
