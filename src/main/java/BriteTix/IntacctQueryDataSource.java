/*
 * Runs a query against a JSON REST service and turns its response into rows. execute reads paging
 * values, field metadata and table settings from the connection, then analyzes the schema's
 * columns into server-side filters. It then picks one of two request shapes: a GET for a single
 * object when detail aggregates are requested and the only server filter is on key, or a POST of a
 * JSON query body otherwise. Either reader is registered with this object as its listener.
 * processNextPage then either passes the next-page link to the page provider or copies field and
 * aggregate values and commits the row. The fields, queryContext and includeDetailAggregate values
 * it reads are set in execute, so execute must run first.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Executes and builds Intacct queries.
 * Generates the correct API endpoint and parameters per query.
 */
public class IntacctQueryDataSource implements SchemaLoaderListener, RecordVisitor2 {

    /**
     * These are defaults until updatePagingParams replaces them; buildQueryString passes both to
     * buildJson as strings.
     */
    private String pageSize = "4000";
    /**
     * A pageOffset of "1" is also what resolvePageValue falls back to when neither rows@next nor a
     * positive statement offset is set.
     */
    private String pageOffset = "1";
    private String tableName;
    /**
     * Read from the session, then forced to false whenever the single-key GET path is not taken,
     * so processNextPage skips addFieldValues only for single-object requests.
     */
    private boolean includeDetailAggregate = false;
    private boolean paginated = false;
    private Connection request;
    private ResponseReader requestBuilder;
    private FieldMap fields;
    private TableInfo queryConfig;
    private ExtendedProvider pageProvider;
    private ServerSideFilterBuilder queryContext;

    /**
     * Uses the schema to build an Intacct request and runs it
     *
     * @param sessionData session settings and paging information
     * @param schema Schema used to build request payload
     * @param connection provides the connection the request runs on
     * @throws DataException
     */
    @Override
    public void execute(Session sessionData, SourceTable schema, ConnectionProvider connection) throws DataException {
        // POST is the default; only the single-key lookup below switches this to GET.
        String requestType = "POST";
        request = connection.getConnection();
        includeDetailAggregate = sessionData.getBoolean("IncludeDetailAggregate",
                                                                    false);
        Connector connector = TypeMapper.createConnector(sessionData, TypeMapper.getQueryUrl());
        pageProvider = (ExtendedProvider) request.getObject("PageProvider");
        // When non-empty, this value replaces the offset computed from the statement in
        // updatePagingParams.
        String rowsPath = request.getString("rows@next");
        tableName = request.getValues().get("table");
        setErrorPaths(connector);
        fields = CriteriaHelper.getFields(request, tableName);
        queryConfig = CriteriaHelper.getTableInfo(request, tableName, true);
        queryContext = new ServerSideFilterBuilder(schema.getColumns(), fields);
        // Analysis runs before any of the filter, order or column accessors are read below and in
        // buildQueryString.
        queryContext.analyze();
        updatePagingParams(sessionData, schema, rowsPath);
        FieldValue keyValue = TypeMapper.findKeyFilter(queryContext.getServerFilters());
        // All three conditions must hold: detail aggregates requested, a server filter named key,
        // and no other server filter; for example, a filter on key alone qualifies, but a filter
        // on key plus one more field does not.
        if (includeDetailAggregate && keyValue != null &&
            StringUtil.isEqual("key", keyValue.getName())
            && queryContext.getServerFilters().size() == 1) {
            requestType = "GET";
            String objectName = queryConfig.getProperty("queryObject");
            // Document-type tables use an object name derived from the table info instead of the
            // plain queryObject property.
            if (StringUtil.isEqual(queryConfig.getProperty("type"), "rootDocTypeObject") || StringUtil.isEqual(queryConfig.getProperty("type"), "ownedDocTypeObject")) {
                objectName = TypeMapper.getDocumentObjectName(queryConfig);
            }
            connector = TypeMapper.createConnector(sessionData,
                                                              TypeMapper.getObjectUrl(objectName,
                                                                                           keyValue.getValue()));
            requestBuilder = buildFieldRequest(request);
        } else {
            includeDetailAggregate = false;
            requestBuilder = buildMetaRequest(request);
        }
        // The JSON query body is set on both paths, including the GET lookup.
        RestRequest response = new RestRequest(connector, requestBuilder, "");
        try {
            response.setBody(buildQueryString());
            response.send(requestType);
        } catch (DataException ex) {
            // On failure, the service's parsed error text, if any, is placed before the local
            // exception's text, and both are wrapped as a data-source error.
            DataException eex = RestRequest.parseError(response.getResponse(), "json",
                                                                  connector);
            StringBuilder error = new StringBuilder();
            if (eex != null) {
                error.append(StringUtil.errorText(eex));
            }
            error.append(StringUtil.errorText(ex));
            throw ExceptionHelper.wrapWithContext(ex, new ErrorBuilder(ErrorCategory.DATA_SOURCE, error.toString()));
        }
    }

    private String buildQueryString() throws DataException {
        return new QueryJsonBuilder.Builder().setFilters(queryContext.getServerFilters()).
                setFilterExpression(queryContext.getWhereBuilder()).
                setOrderByList(queryContext.getOrderByTerms()).setFieldMetadata(queryContext.getContext()).
                setColumns(queryContext.getPlainColumns()).setExtraFields(queryContext.
                getAggregateColumns()).setUseAllFields(queryContext.isWildcard()).build().
                buildJson(queryConfig.getProperty("queryObject"), pageOffset, pageSize);
    }

    private void setErrorPaths(Connector connector) throws DataException {
        // Lists alternative JSON locations for the error message and the error code under the
        // option keys errormessagepath and errorcodepath.
        Hashtable<String, String[]> patterns = new Hashtable<String, String[]>();
        patterns.put("errormessagepath", new String[] {
                "/json/ia::result/ia::error/details/[]/message",
                "/json/ia::result/ia::error/message",
                "/json/ia::result/ia::error/details/errorId",
                "/json/ia::result/ia::error/details/[]/errorId",
                "/json/ia::result/ia::error/errorId"});
        patterns.put("errorcodepath", new String[] {
                "/json/ia::result/ia::error/errorId/",
                "/json/ia::result/ia::error/code/"});
        connector.setOptions(patterns);
    }

    private ResponseReader buildFieldRequest(Connection connection)
            throws DataException {
        // Single-object reader: every field gets a column path under ia::result, built from its
        // internalname with dots turned into slashes by addFieldPaths.
        JsonResponseReader requestBuilder = new JsonResponseReader(connection);
        requestBuilder.setListener(this);
        requestBuilder.setSingleObject(true);
        Hashtable<String, String> table = new Hashtable<String, String>();
        addFieldPaths(table);
        requestBuilder.setColumnPaths(table);
        requestBuilder.setRowPath("/json/ia::result/");
        return requestBuilder;
    }

    private ResponseReader buildMetaRequest(Connection connection)
            throws DataException {
        // List reader: rows are read from both ia::meta and ia::result, and only fields flagged
        // other:isjsonobject get explicit column paths, with their internalname used unchanged.
        JsonResponseReader request = new JsonResponseReader(connection);
        request.setListener(this);
        List<String> rowsPaths = new ArrayList<String>();
        Hashtable<String, String> table = new Hashtable<String, String>();
        addResultFieldPaths(table);
        request.setColumnPaths(table);
        rowsPaths.add("/json/ia::meta/");
        rowsPaths.add("/json/ia::result/");
        request.setRowPaths(rowsPaths);
        return request;
    }

    private void addResultFieldPaths(Hashtable paths) throws DataException {
        for (int i = 0; i < fields.size(); i++) {
            if (StringUtil.toBoolean(((ColumnDef) fields.get(i)).getProperty("other:isjsonobject"), false)) {
                String columnName = ((ColumnDef) fields.get(i)).getName();
                String columnPath = ((ColumnDef) fields.get(i)).getProperty("internalname");
                paths.put("/json/ia::result/" + columnPath, columnName);
            }
        }
    }

    /**
     * Passes the next page link to the page provider, or writes the current row
     * when there is no further page
     * @param conn
     */
    @Override
    public void processNextPage(Connection conn) throws DataException {
        // A non-empty next link is handed to the page provider and no row is committed. A record
        // is treated as a data row only when both pageSize and next are empty, so a record with a
        // pageSize but no next link commits nothing.
        String nextUrl = conn.getValues().get("next");
        if (!StringUtil.isEmpty(nextUrl)) {
            pageProvider.setNextPage(nextUrl);
        } else if (StringUtil.isEmpty(conn.getValues().get("pageSize")) &&
                   StringUtil.isEmpty(conn.getValues().get("next"))) {
            // On the list path this copies group, ref and nsp:: fields from their internalname
            // values, which buildMetaRequest gave no column paths; the single-object path already
            // mapped every field through addFieldPaths.
            if (!includeDetailAggregate) {
                addFieldValues(conn);
            }
            // Each aggregate column takes the value stored under its path.
            for (int i = 0; i < queryContext.getAggregateColumns().size(); i++) {
                conn.setValue(((AggregateColumn) queryContext.getAggregateColumns().get(i)).getName(),
                                           conn.getValues().get
                                           (((AggregateColumn) queryContext.getAggregateColumns().get(i)).getPath()));
            }
            conn.commitRow();
        }
    }

    /**
     * For example, internalname a.b maps /json/ia::result/a/b to the field's column name.
     */
    public void addFieldPaths(Hashtable paths) throws DataException {
        for (int i = 0; i < fields.size(); i++) {
            String columnName = ((ColumnDef) fields.get(i)).getName();
            String columnPath = ((ColumnDef) fields.get(i)).getProperty("internalname");
            columnPath = StringUtil.replace(columnPath, ".", "/");
            paths.put("/json/ia::result/" + columnPath, columnName);
        }
    }

    /**
     * Only fields with a group, with refs, or with an internalname starting with nsp:: are copied;
     * all other fields are left as the reader set them.
     */
    public void addFieldValues(Connection conn) throws DataException {
        for (int i = 0; i < fields.size(); i++) {
            String columnName = ((ColumnDef) fields.get(i)).getName();
            String columnPath = ((ColumnDef) fields.get(i)).getProperty("internalname");
            if (!StringUtil.isEmpty(((ColumnDef) fields.get(i)).getProperty("group"))) {//has a group
                conn.setValue(columnName, conn.getValues().get(columnPath));
            } else if (!StringUtil.isEmpty(((ColumnDef) fields.get(i)).getProperty("refs"))) {//is a ref
                conn.setValue(columnName, conn.getValues().get(columnPath));
            } else if (StringUtil.startsWith(columnPath, "nsp::", true)) {
                conn.setValue(columnName, conn.getValues().get(columnPath));
            }

        }
    }
    /**
     * A positive session size is capped at 4000, and a size that is not positive falls back to the
     * default; a smaller positive limit then wins. For example, 5000 with limit 250 becomes 4000
     * and then 250, while -1 with limit 0 gives 4000.
     */
    private static String computePageSize(int velocityPageSize, int defaultPageSize, int biLimit) {
        int size = velocityPageSize > 0 ? (velocityPageSize > 4000 ? 4000 : velocityPageSize) : defaultPageSize;
        if (biLimit > 0 && biLimit < size) {
            return StringUtil.fromInt(biLimit);
        } else {
            return StringUtil.fromInt(size);
        }
    }

    /**
     * A non-empty parameter wins; otherwise a positive offset is returned plus one, so offset 20
     * gives "21"; otherwise the fallback string is kept.
     */
    private static String resolvePageValue(String paramValue, int defaultValue, String defaultStringValue) {
        if (!StringUtil.isEmpty(paramValue)) {
            return paramValue;
        }
        if (defaultValue > 0) {
            return StringUtil.fromInt(defaultValue + 1);
        } else {
            return defaultStringValue;
        }
    }

    private void updatePagingParams(Session sessionData, SourceTable schema, String rowsPath) throws DataException {
        ChildNode biQuery = schema.getStatement();
        // -1 marks the session page size as unset, so computePageSize falls back to 4000.
        pageSize = computePageSize(sessionData.getInt("PageSize", -1), 4000,
                                   biQuery.getLimitValue());
        pageOffset = resolvePageValue(rowsPath, biQuery.getOffsetValue(), pageOffset);
    }
}
