package BriteTix;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs the statements of a connection: parses the SQL, binds its parameters as values, asks the pushdown planner
 * what the service can do, builds and sends the requests page by page, and does the rest on the rows read.
 */
public class StatementRunner {
    /** Rows asked for in one request when the Pagesize property is not set (the gateway's own limit). */
    static final int DEFAULT_PAGE_SIZE = 1000;

    /** Runs one statement; parameters bind the statement's ? markers in order, each as a value, never as SQL text. */
    public static StatementResult run(JdbcConnection connection, String sql, List<Object> parameters) throws DataException {
        ParsedQuery query = SqlParser.parse(sql);
        bind(query, parameters);
        StatementResult rest = RestStep.run(connection, query);
        if (rest != null) {
            return rest;
        }
        if (query.getType() == StatementType.SELECT && StringUtil.endsWith(query.getSource().getTableName(), "#TEMP", true)) {
            return connection.getSettings().getTempStore().select(connection.getSettings(), query.getSource());
        }
        if (query.getType() == StatementType.SELECT) {
            return select(connection.getSettings(), query);
        }
        if (query.getType() == StatementType.EXEC) {
            return ProcedureStep.run(connection, query);
        }
        if (query.getType() == StatementType.INSERT || query.getType() == StatementType.UPDATE || query.getType() == StatementType.DELETE) {
            return new StatementResult(new ColumnDef[0], new ArrayList<>(), WriteStep.run(connection, List.of(query))[0]);
        }
        if (query.getType() == StatementType.GETDELETED) {
            return TableRouting.getDeleted(connection.getSettings(), query);
        }
        throw ErrorFactory.create(393220, ErrorCategory.SQL, "''{0}'' statement is not supported.", query.getType().toString());
    }

    /** Runs one statement once per parameter set; the writes of a batch go out together, up to 100 functions a request. */
    public static int[] runBatch(JdbcConnection connection, String sql, List<List<Object>> parameterSets) throws DataException {
        List<ParsedQuery> queries = new ArrayList<>();
        for (List<Object> parameters : parameterSets) {
            ParsedQuery query = SqlParser.parse(sql);
            bind(query, parameters);
            queries.add(query);
        }
        StatementType type = queries.isEmpty() ? StatementType.UNKNOWN : queries.get(0).getType();
        if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE) {
            return WriteStep.run(connection, queries);
        }
        int[] counts = new int[parameterSets.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = run(connection, sql, parameterSets.get(i)).updateCount;
            if (counts[i] < 0) {
                throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.STMT, "A statement of the batch returned a result set."));
            }
        }
        return counts;
    }

    private static void bind(ParsedQuery query, List<Object> parameters) throws DataException {
        List<ValueExpression> markers = query.getParameters();
        for (int i = 0; i < markers.size(); i++) {
            if (i >= parameters.size()) {
                throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.STMT, "Parameters not assigned: parameter " + (i + 1) + " has no value."));
            }
            markers.get(i).setValue(toValue(parameters.get(i)));
        }
    }

    private static ResolvedValue toValue(Object value) {
        if (value == null) {
            return ResolvedValue.nullValue();
        }
        if (value instanceof Boolean) {
            return new ResolvedValue(ValueType.BOOLEAN, value);
        }
        if (value instanceof Number) {
            return new ResolvedValue(ValueType.NUMBER, value);
        }
        if (value instanceof java.sql.Timestamp) {
            return new ResolvedValue(ValueType.DATETIME, ((java.sql.Timestamp) value).toLocalDateTime().toString().replace('T', ' '), Types.TIMESTAMP);
        }
        if (value instanceof java.util.Date) {
            return new ResolvedValue(ValueType.DATETIME, value instanceof java.sql.Time ? value.toString()
                : new java.sql.Date(((java.util.Date) value).getTime()).toString(), value instanceof java.sql.Time ? Types.TIME : Types.DATE);
        }
        return new ResolvedValue(ValueType.STRING, value.toString());
    }

    static StatementResult select(ConnectionSettings settings, ParsedQuery query) throws DataException {
        StatementResult combined = RowSetStep.select(settings, query);
        if (combined != null) {
            return combined;
        }
        if (query.getSource().getSource() == null) {
            // no FROM: one row, computed here without a request
            return LocalQuery.over(settings, query.getSource(), new FieldMap(), false).finish(List.of(new Row()));
        }
        StatementResult routed = TableRouting.select(settings, query);
        if (routed != null) {
            return routed;
        }
        ChildNode statement = query.getSource();
        String table = statement.getTableName();
        Connection context = new Connection(settings, query);
        context.getRowSink().set("@name", "intacctadoQuery");
        context.getParams().set("tablename", table);
        FieldMap columns = CriteriaHelper.loadColumns(context, table);
        PlanningStep.rewrite(settings, statement, columns);

        FilterResult plan = plan(settings, statement);
        LocalQuery local = LocalQuery.create(settings, context, plan, columns);
        List<ColumnDef> resultColumns = local == null ? resultColumns(statement, columns) : null;
        if (PlanningStep.contradicts(statement, new EvalContext(settings.getDialect().caseSensitive, null))) {
            return local != null ? local.finish(new ArrayList<>())
                : new StatementResult(resultColumns.toArray(new ColumnDef[0]), new ArrayList<>(), -1);
        }
        boolean sortLocal = false;
        for (Object part : plan.getUnsupported()) {
            if (part instanceof SortItem) {
                sortLocal = local == null;
            } else if (local == null && !(part instanceof FilterField) && part != statement) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "The condition {0} cannot be sent to the service.", String.valueOf(part));
            }
        }

        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(context);
        boolean legacy = StringUtil.toBoolean(settings.get("UseLegacy"), false);
        int pageSize = settings.getInt("Pagesize", DEFAULT_PAGE_SIZE);
        int offset = statement.getOffset() == null ? 0 : statement.getOffset().getValue().asInt(0);
        int limit = local == null && statement instanceof SelectStatement ? ((SelectStatement) statement).getMaxRows() : -1;
        Hashtable<String, String> columnsMap = new Hashtable<>();
        for (ColumnDef column : columns.getColumns()) {
            columnsMap.put(column.getAttribute("other:internalname"), column.getName());
        }
        context.setAttribute("columnsMap", columnsMap);

        RecordBuffer buffer = RowSetStep.buffer(settings, query, columns);
        String body = builder.buildRequestEnvelope("SELECT", table, "", pageSize, "", "",
            sortLocal ? fieldsWithSortColumns(statement, columns) : "");
        while (true) {
            Row params = context.createSink();
            params.set("data", body);
            params.set("tablename", table);
            params.set("pushedrows", Integer.toString(buffer.count()));
            params.set("limit", "-1");
            params.set("pagesize", Integer.toString(pageSize));
            params.set("uselegacy", Boolean.toString(legacy));
            params.set("operation", "SELECT");
            Row[] page = RowSetStep.fetch(buffer, () -> context.execute(new PagedQueryResult(), params));
            RowSetStep.add(buffer, page);
            if (page.length == 0 || StringUtil.isEmpty(page[page.length - 1].get("rows@next"))
                || (!sortLocal && limit >= 0 && buffer.count() >= (legacy ? offset : 0) + limit)) {
                break;
            }
            String resultId = page[page.length - 1].get("ResultId");
            body = builder.buildRequestEnvelope("SELECT", table, "readMore", pageSize, StringUtil.defaultIfNull(resultId, ""), "", "");
        }
        List<Row> rows = RowSetStep.drain(buffer);

        if (local != null) {
            return local.finish(rows);
        }
        if (sortLocal) {
            rows.sort(comparator(statement.getOrderBy(), columns));
        }
        // the query function (UseLegacy=false) was sent the OFFSET; readByQuery was not
        int from = legacy ? Math.min(offset, rows.size()) : 0;
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new StatementResult(resultColumns.toArray(new ColumnDef[0]), new ArrayList<>(rows.subList(from, to)), -1);
    }

    /** Runs a sub-select of a statement (LazyCachedResult, through Session.getExecutor). */
    static StatementResult runSubquery(ConnectionSettings settings, ParsedQuery query) throws DataException {
        return select(settings, query);
    }

    /** The fields to ask for when the rows are sorted locally: the selected ones and those sorted by. */
    private static String fieldsWithSortColumns(ChildNode statement, FieldMap columns) throws DataException {
        List<String> fields = new ArrayList<>();
        for (FilterField field : statement.getFilterFields()) {
            if (field instanceof WildcardField) {
                return "*";
            }
            fields.add(columns.getColumn(field.getColumnName()).getAttribute("other:internalname"));
        }
        for (SortItem sort : statement.getOrderBy()) {
            String name = columns.getColumn(sort.getColumn()).getAttribute("other:internalname");
            if (!fields.contains(name)) {
                fields.add(name);
            }
        }
        return String.join(",", fields);
    }

    static FilterResult plan(ConnectionSettings settings, ChildNode statement) throws DataException {
        IntacctQueryFilter planner = new IntacctQueryFilter();
        planner.setConnection(settings);
        try {
            return planner.evaluateQuery(new QueryRequest(settings, new TableSelect(new SourceTable(statement), 1)));
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /** The columns of the result: every column of the table for *, each named column under its alias, each aggregate under its name. */
    static List<ColumnDef> resultColumns(ChildNode statement, FieldMap columns) throws DataException {
        List<ColumnDef> result = new ArrayList<>();
        for (FilterField field : statement.getFilterFields()) {
            if (field instanceof WildcardField) {
                for (ColumnDef column : columns.getColumns()) {
                    result.add(column);
                }
            } else if (field instanceof ColumnExpression) {
                ColumnDef column = columns.getColumn(((ColumnExpression) field).getColumnName());
                if (!StringUtil.isEmpty(field.getAlias()) && !field.getAlias().equalsIgnoreCase(column.getName())) {
                    column = new ColumnDef(column, new Hashtable<>());
                    column.setLabel(field.getAlias());
                }
                result.add(column);
            } else if (field instanceof FilterGroup) {
                String name = StringUtil.isEmpty(field.getAlias()) ? field.getName() : field.getAlias();
                result.add(new ColumnDef(name, StringUtil.equalsIgnoreCase(field.getName(), "COUNT") ? Types.INTEGER : Types.DECIMAL, 0));
            } else {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "The select item {0} is not supported.", String.valueOf(field));
            }
        }
        return result;
    }

    /** Orders rows as ORDER BY does: each column's values compared by its type, nulls last when ascending (as the service). */
    static Comparator<Row> comparator(List<SortItem> sorts, FieldMap columns) throws DataException {
        Comparator<Row> order = (a, b) -> 0;
        for (SortItem sort : sorts) {
            ColumnDef column = columns.getColumn(sort.getColumn());
            Comparator<Row> one = (a, b) -> compare(a.get(column.getName()), b.get(column.getName()), column.getSqlType());
            order = order.thenComparing(sort.getOrder() == SortOrder.Desc ? one.reversed() : one);
        }
        return order;
    }

    private static int compare(String a, String b, int sqlType) {
        if (StringUtil.isEmpty(a) || StringUtil.isEmpty(b)) {
            return StringUtil.isEmpty(a) ? (StringUtil.isEmpty(b) ? 0 : 1) : -1;
        }
        try {
            switch (sqlType) {
                case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE:
                    return new BigDecimal(a).compareTo(new BigDecimal(b));
                case Types.DATE: case Types.TIMESTAMP:
                    return DateTime.parse(a).format("").compareTo(DateTime.parse(b).format(""));
                default:
                    return a.compareToIgnoreCase(b);
            }
        } catch (NumberFormatException | DataException e) {
            return a.compareToIgnoreCase(b);
        }
    }
}
