package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs INSERT, UPDATE and DELETE statements (one, or a batch of the same statement): the rows to write go into a
 * temporary table of the connection, which IntacctRequestBuilder's bulk path turns into requests of up to 100
 * functions; each function's result comes back as a row, its key found again through its control id, and says
 * whether its row was written.
 */
class WriteStep {
    /** Results of a write are read per function result of the response. */
    private static final String RESULT_PATH = "response/operation/result/";
    /** The document tables whose writes SageDocumentRequest builds (legacy document functions). */
    private static final String[] DOCUMENT_TABLES = { "SODOCUMENT", "PODOCUMENT", "INVDOCUMENT", "SORECURDOCUMENT" };

    /** Writes the statements (all of one table and kind) and gives the rows each of them changed. */
    static int[] run(JdbcConnection connection, List<ParsedQuery> queries) throws DataException {
        ConnectionSettings settings = connection.getSettings();
        ParsedQuery first = queries.get(0);
        ChildNode statement = first.getSource();
        String table = statement.getTableName();
        StatementType type = first.getType();
        int[] counts = new int[queries.size()];
        if (type == StatementType.INSERT && StringUtil.endsWith(table, "#TEMP", true)) {
            // the driver's own table: its rows stay in the connection, for an ItemAggregate value to name
            for (int i = 0; i < queries.size(); i++) {
                List<String> names = new ArrayList<>();
                List<String[]> rows = new ArrayList<>();
                for (ResultFieldCollection values : queries.get(i).getSource().getRows()) {
                    addRow(names, rows, null, null, values);
                }
                settings.getTempStore().add(table, names, rows);
                counts[i] = rows.size();
            }
            return counts;
        }
        if (StringUtil.contains(IntacctRequestBuilder.readOnlyTables, table, true)) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "The {0} statement is not supported for table [{1}]: the table is read-only.", type.toString(), table);
        }
        Connection context = new Connection(settings, first);
        context.getParams().set("tablename", table);
        context.getParams().set("table", table);
        FieldMap columns = CriteriaHelper.loadColumns(context, table);
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(context);
        builder.loadKeyColumns(columns);

        List<String> requests = new ArrayList<>();
        if (builder.useLegacy && type != StatementType.DELETE && StringUtil.contains(DOCUMENT_TABLES, table, true)) {
            for (int i = 0; i < queries.size(); i++) {
                List<ParsedQuery> documents = new ArrayList<>();
                if (type == StatementType.INSERT && queries.get(i).getSource().getRows().size() > 1) {
                    // one document per row of an INSERT ... VALUES (...), (...)
                    for (ResultFieldCollection values : queries.get(i).getSource().getRows()) {
                        ChildNode row = (ChildNode) queries.get(i).getSource().clone();
                        row.setFields(values);
                        documents.add(new ParsedQuery(row, queries.get(i).getParameters()));
                    }
                } else if (type != StatementType.UPDATE) {
                    documents.add(queries.get(i));
                } else {
                    // one update per document the WHERE selects, each named by its key
                    for (String key : keys(settings, queries.get(i), columns, builder.primaryKeyName)) {
                        ChildNode keyed = (ChildNode) queries.get(i).getSource().clone();
                        keyed.setWhere(new ComparisonCriteria(new ColumnExpression(builder.primaryKeyName), Operator.EQUAL, new ValueExpression(ValueType.STRING, key)));
                        documents.add(new ParsedQuery(keyed, queries.get(i).getParameters()));
                    }
                }
                for (ParsedQuery document : documents) {
                    Connection one = new Connection(settings, document);
                    one.getParams().set("tablename", table);
                    one.getParams().set("table", table);
                    SageDocumentRequest request = new SageDocumentRequest(table, one);
                    requests.add(request.buildRequestEnvelope(type.toString(), request.prepareQuery(), "", -1, "", "", ""));
                }
                counts[i] = documents.size();
            }
        } else {
            List<String> names = new ArrayList<>();
            List<String[]> rows = new ArrayList<>();
            for (int i = 0; i < queries.size(); i++) {
                int before = rows.size();
                ChildNode one = queries.get(i).getSource();
                if (type == StatementType.INSERT) {
                    for (ResultFieldCollection values : one.getRows()) {
                        addRow(names, rows, null, null, values);
                    }
                } else {
                    String keyName = type == StatementType.DELETE ? builder.deleteKeyName : builder.primaryKeyName;
                    for (String key : keys(settings, queries.get(i), columns, keyName)) {
                        addRow(names, rows, keyName, key, type == StatementType.UPDATE ? one.getFields() : null);
                    }
                }
                counts[i] = rows.size() - before;
            }
            if (rows.isEmpty()) {
                return counts;
            }
            String tempName = table + "#TEMP";
            settings.getTempStore().put(tempName, names.toArray(new String[0]), rows);
            requests.addAll(builder.buildRequests(tempName));
        }

        Hashtable<String, String> resultPaths = new Hashtable<>();
        resultPaths.put(RESULT_PATH + "status", "status");
        resultPaths.put(RESULT_PATH + "controlid", "controlid");
        resultPaths.put(RESULT_PATH + "errormessage/error/errorno", "resulterror:code");
        resultPaths.put(RESULT_PATH + "errormessage/error/description", "resulterror:desc1");
        resultPaths.put(RESULT_PATH + "errormessage/error/description2", "resulterror:desc2");
        resultPaths.put(RESULT_PATH + "data/" + table.toLowerCase() + "/" + builder.primaryKeyName, builder.primaryKeyName);
        context.setAttribute("responseShape", new ResponseShape().setPath(RESULT_PATH));
        context.setAttribute("responseFieldPaths", resultPaths);
        context.setAttribute("columnsMap", new Hashtable<String, String>());
        for (String request : requests) {
            Row params = context.createSink();
            params.set("data", request);
            params.set("tablename", table);
            params.set("operation", type.toString());
            params.set("pushedrows", "0");
            params.set("limit", "-1");
            for (Row result : context.execute(new PagedQueryResult(), params)) {
                builder.pendingRows.add(toResultRow(builder, result));
            }
        }
        builder.writeResults(builder.pendingRows);
        builder.writeAffectedRows();
        // the functions' results follow the rows: a statement with a refused row failed, with the gateway's text
        List<String> errors = new ArrayList<>();
        for (int i = 0, row = 0; i < counts.length; i++) {
            int written = 0;
            for (int end = row + counts[i]; row < end; row++) {
                if (StringUtil.toBoolean(builder.pendingRows.get(row).get("Success"), false)) {
                    written++;
                } else {
                    errors.add(builder.pendingRows.get(row).get("ErrorMessage"));
                }
            }
            counts[i] = written < counts[i] ? java.sql.Statement.EXECUTE_FAILED : written;
        }
        if (!errors.isEmpty()) {
            String message = StringUtil.format("{0} of {1} rows were refused: {2}", Integer.toString(errors.size()),
                Integer.toString(builder.pendingRows.size()), String.join("; ", errors));
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, message, new java.sql.BatchUpdateException(message, counts));
        }
        return counts;
    }

    /** A function's result row, with the key of the record it wrote when its control id names one. */
    static ResultRow toResultRow(IntacctRequestBuilder builder, Row result) {
        ResultRow row = new ResultRow();
        RowWriter.write(result, row);
        String key = builder.deleteKeyMap.get(StringUtil.defaultIfNull(result.get("controlid"), ""));
        if (!StringUtil.isEmpty(key)) {
            row.set(StringUtil.isEmpty(builder.deleteKeyName) ? builder.primaryKeyName : builder.deleteKeyName, key);
        }
        return row;
    }

    /** Adds a row of the temporary table: the key (for UPDATE and DELETE) and the values given. */
    private static void addRow(List<String> names, List<String[]> rows, String keyName, String key, ResultFieldCollection values) {
        List<String> row = new ArrayList<>();
        if (keyName != null) {
            if (names.isEmpty()) {
                names.add(keyName);
            }
            row.add(key);
        }
        if (values != null) {
            for (FilterField field : values) {
                if (rows.isEmpty() && names.size() <= row.size()) {
                    names.add(field.getName());
                }
                ResolvedValue value = field.getValue();
                row.add(value == null || value.getType() == ValueType.NULL ? "" : value.asString(""));
            }
        }
        rows.add(row.toArray(new String[0]));
    }

    /**
     * The keys of the records an UPDATE or DELETE names: taken from its WHERE when that is a key comparison the
     * service can use (the planner says Complete), else read by selecting the key of the matching records.
     */
    static List<String> keys(ConnectionSettings settings, ParsedQuery query, FieldMap columns, String keyName) throws DataException {
        ChildNode statement = query.getSource();
        List<String> keys = new ArrayList<>();
        if (statement.getWhere() == null) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} is required in WHERE clause.", "Valid primary key");
        }
        IntacctQueryFilter planner = new IntacctQueryFilter();
        planner.setConnection(settings);
        FilterResult plan;
        try {
            plan = planner.evaluateStatement(new StatementRequest(statement));
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
        if (plan.getSupportLevel() == SupportLevel.Complete) {
            FilterBuilder filter = new FilterBuilder(statement, columns, query.getType());
            filter.setSqlMode(false);
            filter.setObjectName(statement.getTableName());
            if (query.getType() == StatementType.UPDATE) {
                Row key = new Row();
                filter.applyUpdate(key);
                keys.add(key.get(columns.getColumn(keyName).getAttribute("other:internalname")));
            } else {
                filter.initDeleteCriteria();
                keys.add(filter.getDeleteCriteria());
            }
            return keys;
        }
        SelectQuery select = new SelectQuery();
        select.setRoot(statement.getRoot());
        select.setWhere(statement.getWhere());
        select.getFields().add(new ColumnExpression(keyName));
        for (Row row : StatementRunner.select(settings, new ParsedQuery(select, query.getParameters())).rows) {
            keys.add(row.get(keyName));
        }
        return keys;
    }
}
