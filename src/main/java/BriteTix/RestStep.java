package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the statements of a connection with Schema=SageIntacctRest through the REST classes: the tables from
 * ObjectDefinitionLoader, the columns from ApiSchemaLoader, SELECT through IntacctQueryDataSource (run again for
 * each next page), INSERT and UPDATE as JsonRequestBuilder bodies whose answers AbstractBulkResponseHandler reads
 * into status rows, DELETE by key.
 */
public class RestStep {
    /** The statement's result, or null when the connection is not on the REST schema. */
    public static StatementResult run(JdbcConnection connection, ParsedQuery query) throws DataException {
        ConnectionSettings settings = connection.getSettings();
        if (!isRest(settings)) {
            return null;
        }
        switch (query.getType()) {
            case SELECT:
                return select(settings, query);
            case INSERT:
            case UPDATE:
                return write(settings, query);
            case DELETE:
                return delete(settings, query);
            default:
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "''{0}'' statement is not supported.", query.getType().toString());
        }
    }

    static boolean isRest(Session settings) {
        return settings != null && "SageIntacctRest".equalsIgnoreCase(settings.get("Schema"));
    }

    static boolean isRest(Connection context) {
        Object settings = context.getParam("connection");
        return settings instanceof Session && isRest((Session) settings);
    }

    // ---------------------------------------------------------------- tables and columns

    /** The REST objects as tables, read once per connection. */
    public static List<TableDefinition> getTables(Session settings) throws DataException {
        List<TableDefinition> tables = SchemaPublisher.getPublished(settings);
        if (tables == null) {
            Connection context = new Connection((ConnectionSettings) settings, null);
            new ObjectDefinitionLoader().load(settings, null, (LoaderContext) () -> context);
            tables = SchemaPublisher.getPublished(settings);
        }
        return tables;
    }

    private static TableDefinition findTable(Session settings, String name) throws DataException {
        for (TableDefinition table : getTables(settings)) {
            if (table.getName().equalsIgnoreCase(StringUtil.normalizeName(name))) {
                return table;
            }
        }
        return null;
    }

    /** The attributes ObjectDefinitionLoader gave the object (apiObject, queryObject, type...) and its TableType. */
    static TableInfo getTableInfo(Connection context, String name, boolean required) throws DataException {
        TableDefinition table = findTable((Session) context.getParam("connection"), name);
        TableInfo info = new TableInfo();
        if (table == null) {
            if (required) {
                throw ErrorFactory.create(0, ErrorCategory.METADATA, "Table {0} not found.", name);
            }
            return info;
        }
        for (Object key : table.getColumnsMap().keySet()) {
            info.put((String) key, String.valueOf(table.getColumnsMap().get(key)));
        }
        info.put("TableName", table.getName());
        info.put("TableType", table.getTableType());
        return info;
    }

    /** The columns of an object, from its model, kept per connection. */
    public static FieldMap getColumns(Connection context, String name) throws DataException {
        ConnectionSettings settings = (ConnectionSettings) context.getParam("connection");
        TableDefinition table = findTable(settings, name);
        if (table == null) {
            throw ErrorFactory.create(0, ErrorCategory.METADATA, "Table {0} not found.", name);
        }
        FieldMap columns = settings.getColumns(table.getName());
        if (columns == null) {
            Connection loading = new Connection(settings, null);
            loading.getParams().set("tablename", table.getName());
            new ApiSchemaLoader().load(settings, null, (LoadContext) () -> loading);
            columns = settings.getColumns(table.getName());
            if (columns == null) {
                throw ErrorFactory.create(0, ErrorCategory.METADATA, "The table {0} has no columns.", name);
            }
        }
        return columns;
    }

    /** DatabaseMetaData.getTables: the REST objects whose names match the pattern, TABLE or VIEW by their methods. */
    static java.sql.ResultSet getTables(JdbcConnection connection, String namePattern, String[] types) throws java.sql.SQLException {
        try {
            List<Row> rows = new ArrayList<>();
            for (TableDefinition table : getTables(connection.getSettings())) {
                if (matches(namePattern, table.getName()) && (types == null || java.util.Arrays.asList(types).contains(table.getTableType()))) {
                    Row row = new Row();
                    row.set("TABLE_NAME", table.getName());
                    row.set("TABLE_TYPE", table.getTableType());
                    row.set("REMARKS", String.valueOf(table.getColumnsMap().get("apiObject")));
                    rows.add(row);
                }
            }
            return catalog(connection, rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS");
        } catch (DataException e) {
            throw e.toSqlException();
        }
    }

    /** DatabaseMetaData.getColumns: the columns of the matching REST objects, their model paths as remarks. */
    static java.sql.ResultSet getColumns(JdbcConnection connection, String tablePattern, String columnPattern) throws java.sql.SQLException {
        try {
            List<Row> rows = new ArrayList<>();
            Connection context = new Connection(connection.getSettings(), null);
            for (TableDefinition table : getTables(connection.getSettings())) {
                if (!matches(tablePattern, table.getName())) {
                    continue;
                }
                int position = 0;
                for (ColumnDef column : getColumns(context, table.getName()).getColumns()) {
                    position++;
                    if (matches(columnPattern, column.getName())) {
                        Row row = new Row();
                        row.set("TABLE_NAME", table.getName());
                        row.set("COLUMN_NAME", column.getName());
                        row.set("DATA_TYPE", Integer.toString(column.getSqlType()));
                        row.set("TYPE_NAME", java.sql.JDBCType.valueOf(column.getSqlType()).getName());
                        row.set("COLUMN_SIZE", Integer.toString(column.getPrecision()));
                        row.set("NULLABLE", column.isNullable() ? "1" : "0");
                        row.set("REMARKS", column.getAttribute("internalname"));
                        row.set("ORDINAL_POSITION", Integer.toString(position));
                        row.set("IS_NULLABLE", column.isNullable() ? "YES" : "NO");
                        rows.add(row);
                    }
                }
            }
            return catalog(connection, rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:4", "TYPE_NAME",
                "COLUMN_SIZE:4", "NULLABLE:4", "REMARKS", "ORDINAL_POSITION:4", "IS_NULLABLE");
        } catch (DataException e) {
            throw e.toSqlException();
        }
    }

    /** A result set of catalog rows; a column written "NAME:4" is an INTEGER, the others text. */
    private static java.sql.ResultSet catalog(JdbcConnection connection, List<Row> rows, String... names) {
        ColumnDef[] columns = new ColumnDef[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] parts = names[i].split(":");
            columns[i] = new ColumnDef(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : java.sql.Types.VARCHAR, 0);
        }
        return new JdbcResultSet(connection, null, new StatementResult(columns, rows, -1), 0);
    }

    /** A LIKE pattern of the catalog methods (% any text, _ any character; null matches all), without regard to case. */
    private static boolean matches(String pattern, String name) {
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }

    // ---------------------------------------------------------------- SELECT

    private static StatementResult select(ConnectionSettings settings, ParsedQuery query) throws DataException {
        ChildNode statement = query.getSource();
        Connection context = new Connection(settings, query);
        FieldMap columns = getColumns(context, statement.getTableName());
        String table = columns.getColumn(0).getTableName();
        context.getParams().set("table", table);
        // select-list expressions are done locally, on all the columns of the rows the WHERE selects
        List<Object> expressions = new ArrayList<>();
        for (FilterField field : statement.getFilterFields()) {
            if (!statement.isAggregate() && !(field instanceof ColumnExpression) && !(field instanceof WildcardField)) {
                expressions.add(field);
            }
        }
        // and so are the WHERE parts with arithmetic, which the service's filters do not take
        for (Criteria part : CriteriaHelper.conjuncts(statement.getWhere(), new ArrayList<>())) {
            if (arithmetic(part)) {
                expressions.add(part);
            }
        }
        LocalQuery local = expressions.isEmpty() ? null : LocalQuery.create(settings, context, new FilterResult(SupportLevel.Partial, expressions), columns);
        if (local != null) {
            statement = ((ParsedQuery) context.getParam("query")).getSource();
        }
        String[] next = new String[1];
        context.setAttribute("PageProvider", (ExtendedProvider) link -> next[0] = link);
        int limit = statement.getLimitValue();
        IntacctQueryDataSource source = new IntacctQueryDataSource();
        SourceTable sourceTable = new SourceTable(statement);
        do {
            next[0] = null;
            source.execute(settings, sourceTable, () -> context);
            context.getParams().set("rows@next", next[0]);
        } while (next[0] != null && (limit < 0 || context.getOutput().size() < limit));
        List<Row> rows = context.getOutput();
        if (local != null) {
            return local.finish(rows);
        }
        if (limit >= 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, limit));
        }
        return new StatementResult(StatementRunner.resultColumns(statement, columns).toArray(new ColumnDef[0]), rows, -1);
    }

    private static boolean arithmetic(Criteria c) {
        if (c instanceof AndOrExpression) {
            return arithmetic(((AndOrExpression) c).getLeft()) || arithmetic(((AndOrExpression) c).getRight());
        }
        if (c instanceof NotExpression) {
            return arithmetic(((NotExpression) c).getCondition());
        }
        return c instanceof ComparisonCriteria && (((ComparisonCriteria) c).getLeft() instanceof ArithmeticCriteria
            || ((ComparisonCriteria) c).getRight() instanceof ArithmeticCriteria);
    }

    // ---------------------------------------------------------------- INSERT, UPDATE

    /** One write request per row (INSERT) or per key the WHERE selects (UPDATE); refused rows fail the statement with the service's errors. */
    private static StatementResult write(ConnectionSettings settings, ParsedQuery query) throws DataException {
        ChildNode statement = query.getSource();
        Connection context = new Connection(settings, query);
        FieldMap columns = getColumns(context, statement.getTableName());
        context.getParams().set("table", columns.getColumn(0).getTableName());
        WriteHandler handler = new WriteHandler();
        handler.initialize(settings, new SourceTable(statement), () -> context);
        return statusResult(handler.statusRows);
    }

    private static StatementResult statusResult(List<UpdateSink> statusRows) throws DataException {
        int done = 0;
        List<String> errors = new ArrayList<>();
        for (UpdateSink status : statusRows) {
            if (StringUtil.toBoolean(status.get("Success"), false)) {
                done++;
            } else {
                errors.add((StringUtil.isEmpty(status.get("key")) ? "" : "key " + status.get("key") + ": ")
                    + StringUtil.defaultIfNull(status.get("ErrorMessage"), "")
                    + (StringUtil.isEmpty(status.get("ErrorStatusCode")) ? "" : " (" + status.get("ErrorStatusCode") + ")"));
            }
        }
        if (!errors.isEmpty()) {
            throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "{0} of {1} rows were refused: {2}",
                Integer.toString(errors.size()), Integer.toString(statusRows.size()), String.join("; ", errors));
        }
        return new StatementResult(new ColumnDef[0], new ArrayList<>(), done);
    }

    /** The keys of the rows a WHERE selects, read by the REST query. */
    private static List<String> selectKeys(ConnectionSettings settings, ChildNode statement, FieldMap columns) throws DataException {
        StringBuilder sql = new StringBuilder("SELECT key FROM ").append(columns.getColumn(0).getTableName());
        ParsedQuery select = SqlParser.parse(sql.toString());
        select.getSource().setWhere(statement.getWhere());
        List<String> keys = new ArrayList<>();
        for (Row row : select(settings, select).rows) {
            keys.add(row.get("key"));
        }
        return keys;
    }

    /** Sends the rows of an INSERT (POST) or the keys of an UPDATE (PATCH); the answers come to handleRow as status rows. */
    static class WriteHandler extends AbstractBulkResponseHandler {
        @Override
        protected void configure(Connector connector) throws DataException {
            reportStatus = true;
            ChildNode statement = (ChildNode) table.getStatement();
            String object = tableInfo.getProperty("queryObject");
            if (table.getUpdates() == null) {
                for (ResultFieldCollection row : statement.getRows()) {
                    statement.setFields(row);
                    send(TypeMapper.createConnector(session, TypeMapper.getBasePath() + object), "POST", statement);
                }
            } else if (computed(statement)) {
                // BulkUpdateTask reads each record's key and new values through the local statement engine; its
                // rows go in one PATCH to the object, narrowed to the records the WHERE selects
                StringBuilder sql = new StringBuilder("SELECT key");
                for (FilterField field : statement.getFields()) {
                    sql.append(", ").append(((ColumnExpression) field).getAssignedValue()).append(" AS ").append(field.getColumnName());
                }
                sql.append(" FROM ").append(tableName);
                if (statement.getWhere() != null) {
                    sql.append(" WHERE ").append(statement.getWhere());
                }
                Connector target = TypeMapper.createConnector(session, TypeMapper.getBasePath() + object);
                BulkUpdateTask task = new BulkUpdateTask.Builder().setSourceTable(table).setConnector(target).setSession(session)
                    .setQueryBuilder(filterBuilder).setTableName(tableName).setFieldMap(fieldMap).build();
                task.runBulkUpdate(sql.toString());
                // no record selected: nothing to send
                if (!StringUtil.isEmpty(task.getOutput())) {
                    send(target, "PATCH", task.getOutput());
                }
            } else {
                for (String key : selectKeys((ConnectionSettings) session, statement, fieldMap)) {
                    send(TypeMapper.createConnector(session, TypeMapper.getObjectUrl(object, key)), "PATCH", statement);
                }
            }
        }

        /** True when a SET value is an expression (of the record's columns) rather than a value. */
        private static boolean computed(ChildNode statement) {
            for (FilterField field : statement.getFields()) {
                if (!(((ColumnExpression) field).getAssignedValue() instanceof ValueExpression)) {
                    return true;
                }
            }
            return false;
        }

        private void send(Connector target, String method, ChildNode statement) throws DataException {
            send(target, method, new JsonRequestBuilder(new ServerSideFilterBuilder(statement, fieldMap), fieldMap).toJson());
        }

        private void send(Connector target, String method, String body) throws DataException {
            TypeMapper.initialize(target);
            RestRequest request = new RestRequest(target, reader, body);
            try {
                request.send(method);
            } catch (DataException e) {
                // a refused row: its answer carries the service's error, read into a status row like any other
                if (RestRequest.parseError(request.getResponse(), "json", target) == null) {
                    throw e;
                }
                reader.read(request.getResponse());
            }
        }
    }

    // ---------------------------------------------------------------- DELETE

    /**
     * DeleteRecordCommand deletes the keys the WHERE selects: one key from the statement's parameters, several at
     * once from a temporary table handed to it as bulk data.
     */
    private static StatementResult delete(ConnectionSettings settings, ParsedQuery query) throws DataException {
        ChildNode statement = query.getSource();
        Connection context = new Connection(settings, query);
        FieldMap columns = getColumns(context, statement.getTableName());
        context.getParams().set("table", columns.getColumn(0).getTableName());
        List<String> keys = selectKeys(settings, statement, columns);
        if (keys.isEmpty()) {
            return new StatementResult(new ColumnDef[0], new ArrayList<>(), 0);
        }
        SourceTable table = new SourceTable(statement);
        if (keys.size() == 1) {
            context.getParams().set("key", keys.get(0));
        } else {
            List<String[]> rows = new ArrayList<>();
            for (String key : keys) {
                rows.add(new String[] { key });
            }
            settings.getTempStore().put("DeleteKeys", new String[] { "key" }, rows);
            table.setBulkData(new BulkData("DeleteKeys"));
        }
        DeleteRecordCommand command = new DeleteRecordCommand();
        command.initialize(settings, table, () -> context);
        if (keys.size() > 1) {
            return statusResult(command.statusRows);
        }
        int affected = 0;
        for (Row row : context.getOutput()) {
            affected = StringUtil.toInt(row.get("@affectedrows"), affected);
        }
        return new StatementResult(new ColumnDef[0], new ArrayList<>(), affected);
    }
}
