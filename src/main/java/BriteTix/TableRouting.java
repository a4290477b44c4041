package BriteTix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sends the statements the generic SELECT path does not build to their own request classes: the report tables
 * (TrialBalances and its detail forms, AccountBalance), PODocumentApproval, Subscriptions, DimensionRelatedObjectIds, UserRestriction, GLACCTGRP,
 * VENDOR with its bank details, DimensionRestrictedData,
 * the header tables read with their line items (IncludeDetailAggregate), and GETDELETED. The
 * columns of the tables the service lists no fields for come from report-tables.txt and go into the connection's
 * column cache, so the generic path reads them there too (Dimensions, GLAccountBalance).
 */
final class TableRouting {
    private static Map<String, List<String[]>> tableColumns;

    private TableRouting() {
    }

    /** The rows of a routed SELECT, or null when the generic path runs it. */
    static StatementResult select(ConnectionSettings settings, ParsedQuery query) throws DataException {
        ChildNode statement = query.getSource();
        // the request is sent the WHERE and asks for every column; the rest of the statement is done on its rows
        query = new SourceTable(LocalQuery.pushed(statement, statement.getWhere()));
        String table = statement.getTableName();
        boolean accountBalance = StringUtil.equalsIgnoreCase(table, "AccountBalance") || StringUtil.equalsIgnoreCase(table, "AccountBalances");
        FieldMap columns = registerColumns(settings, accountBalance ? "AccountBalanceReport" : table);
        if (columns == null) {
            boolean items = StringUtil.toBoolean(settings.get("IncludeDetailAggregate"), false);
            boolean vendor = items && StringUtil.equalsIgnoreCase(table, "VENDOR");
            AbstractAggregateReport report = null;
            if (vendor) {
                // the vendors' bank file details, read by the service's read, not asked for by name
            } else if (StringUtil.equalsIgnoreCase(table, "UserRestriction")) {
                report = new LocationDepartmentSource();
            } else if (StringUtil.equalsIgnoreCase(table, "GLACCTGRP")) {
                report = new MemberTypeLookup();
            } else if (StringUtil.equalsIgnoreCase(table, "CreditCard") && StringUtil.toBoolean(settings.get("UseLegacy"), false)) {
                // the legacy answer gives a card's location and department as number and name together
                report = new LegacyDimensionMapper();
            } else if (items && IntacctRequestBuilder.isDocumentTable(table)) {
                // the tables CriteriaHelper.loadTable gives a docparidtable: read as that object, SODOCUMENT with its subtotals
                report = new IntacctRequestBuilder2();
            } else if (items && QueryBuilder.isRegistered(table)) {
                report = new ReadByQueryReport();
            } else {
                return null;
            }
            // the rows of a header table (or an account group) carry their lines (members) in the ItemAggregate column
            Connection context = context(settings, query, table);
            FieldMap headerColumns = CriteriaHelper.loadColumns(context, table);
            if (items && !(report instanceof LocationDepartmentSource) && !(report instanceof LegacyDimensionMapper) && headerColumns.find("ItemAggregate") == null) {
                ColumnDef aggregate = new ColumnDef("ItemAggregate", Types.VARCHAR, 0);
                aggregate.setTableName(table);
                aggregate.setAttribute("other:internalname", "ItemAggregate");
                aggregate.setReadOnly(true);
                if (vendor) {
                    aggregate.setAttribute("other:clientside", "true");
                }
                headerColumns.add(aggregate);
            }
            if (report instanceof IntacctRequestBuilder2 && StringUtil.equalsIgnoreCase(table, "SODOCUMENT")
                && headerColumns.find(IntacctRequestBuilder.subtotalAggregateName) == null) {
                ColumnDef subtotals = new ColumnDef(IntacctRequestBuilder.subtotalAggregateName, Types.VARCHAR, 0);
                subtotals.setTableName(table);
                subtotals.setAttribute("other:internalname", IntacctRequestBuilder.subtotalAggregateName);
                subtotals.setReadOnly(true);
                headerColumns.add(subtotals);
            }
            return result(settings, statement, headerColumns, vendor ? new VendorBankDetailsQuery().execute(context) : pages(context, report), false);
        }
        if (accountBalance && settings.getColumns(table) == null) {
            settings.putColumns(table, columns);
        }
        Connection context = context(settings, query, table);
        switch (table.toUpperCase()) {
            case "TRIALBALANCES":
            case "TRIALBALANCESDEPARTMENTDETAIL":
            case "TRIALBALANCESLOCATIONDETAIL":
                new TrialBalanceRequest().execute(context);
                break;
            case "ACCOUNTBALANCE":
            case "ACCOUNTBALANCES":
            case "ACCOUNTBALANCEREPORT":
                new AccountBalanceReader().execute(context);
                break;
            case "PODOCUMENTAPPROVAL":
                new ApprovalHistoryRequest().execute(context);
                break;
            case "SUBSCRIPTIONS":
                new GetApplicationsRequest().execute(context);
                break;
            case "DIMENSIONRESTRICTEDDATA":
                restrictedData(context, table, columns);
                break;
            case "DIMENSIONRELATEDOBJECTIDS":
                return result(settings, statement, columns, pages(context, new DimensionRelatedObjectIdsQuery()), true);
            default:
                return null;
        }
        return result(settings, statement, columns, context.getOutput(), true);
    }

    /** Runs a report page by page, each page continuing where the last row's rows@next says, and gives all rows. */
    private static List<Row> pages(Connection context, AbstractAggregateReport report) throws DataException {
        List<Row> rows = new ArrayList<>();
        report.initialize(context);
        do {
            context.getOutput().clear();
            report.prepareRequest(context);
            rows.addAll(context.getOutput());
            String next = context.getOutput().isEmpty() ? null : context.getOutput().get(context.getOutput().size() - 1).get("rows@next");
            context.getParams().set("rows@next", next);
        } while (!StringUtil.isEmpty(context.getParams().get("rows@next")));
        return rows;
    }

    /** The dimension values a dimension value (WHERE Dimension = .. AND DimensionKey = ..) is restricted to. */
    private static void restrictedData(Connection context, String table, FieldMap columns) throws DataException {
        context.getParams().set("Key", context.getParams().get("DimensionKey"));
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(context);
        Row params = context.createSink();
        params.set("data", builder.buildRequestEnvelope("GET_DIMENSION_RESTRICTED_DATA", table, "", -1, "", "", ""));
        params.set("tablename", table);
        params.set("Dimension", context.getParams().get("Dimension"));
        params.set("DimensionKey", context.getParams().get("DimensionKey"));
        params.set("pushedrows", "0");
        params.set("limit", "-1");
        Hashtable<String, String> columnsMap = new Hashtable<>();
        for (ColumnDef column : columns.getColumns()) {
            if (!StringUtil.isEmpty(column.getAttribute("other:internalname"))) {
                columnsMap.put(column.getAttribute("other:internalname"), column.getName());
            }
        }
        context.setAttribute("columnsMap", columnsMap);
        context.run(new PagedQueryResult(), params);
    }

    /** GETDELETED FROM table: the keys of the table's deleted records, from the audit history. */
    static StatementResult getDeleted(ConnectionSettings settings, ParsedQuery query) throws DataException {
        String table = query.getSource().getTableName();
        Connection context = context(settings, query, table);
        GetDeletedAuditHistory request = new GetDeletedAuditHistory();
        List<Row> rows = new ArrayList<>();
        do {
            context.getOutput().clear();
            request.run(context);
            rows.addAll(context.getOutput());
            String next = context.getOutput().isEmpty() ? null : context.getOutput().get(context.getOutput().size() - 1).get("rows@next");
            context.getParams().set("rows@next", next);
        } while (!StringUtil.isEmpty(context.getParams().get("rows@next")));
        FieldMap columns = CriteriaHelper.loadColumns(context, table);
        List<ColumnDef> result = new ArrayList<>();
        for (ColumnDef column : columns.getColumns()) {
            if (column.isKey()) {
                result.add(column);
            }
        }
        return new StatementResult(result.toArray(new ColumnDef[0]), rows, -1);
    }

    /** The statement's context; its parameters are the values the WHERE clause sets columns to ("column = value"). */
    private static Connection context(ConnectionSettings settings, ParsedQuery query, String table) {
        Connection context = new Connection(settings, new SourceTable(query.getSource()));
        context.getRowSink().set("@name", "intacctadoQuery");
        context.getParams().set("tablename", table);
        collectValues(query.getSource().getWhere(), context.getParams());
        return context;
    }

    private static void collectValues(Criteria criteria, Row values) {
        if (criteria instanceof AndOrExpression && ((AndOrExpression) criteria).getOperator() == LogicalOperator.And) {
            collectValues(((AndOrExpression) criteria).getLeft(), values);
            collectValues(((AndOrExpression) criteria).getRight(), values);
        } else if (criteria instanceof ComparisonCriteria && ((ComparisonCriteria) criteria).getLeft() instanceof ColumnExpression) {
            String column = ((ColumnExpression) ((ComparisonCriteria) criteria).getLeft()).getColumnName();
            String value = CriteriaHelper.getColumnValue(criteria, column);
            if (value != null) {
                values.set(column, value);
            }
        }
    }

    /**
     * The statement done on the rows read (LocalQuery): the WHERE parts the request did not take (a report takes its
     * arguments, the columns its answer does not carry; a header table's read the parts the planner finds it takes),
     * the select list, GROUP BY, ORDER BY, OFFSET and LIMIT.
     */
    private static StatementResult result(ConnectionSettings settings, ChildNode statement, FieldMap columns, List<Row> rows, boolean report) throws DataException {
        Set<Object> unsupported = Collections.newSetFromMap(new IdentityHashMap<>());
        if (!report) {
            unsupported.addAll(StatementRunner.plan(settings, statement).getUnsupported());
        }
        Criteria where = null;
        for (Criteria part : CriteriaHelper.conjuncts(statement.getWhere(), new ArrayList<>())) {
            if (report ? !isArgument(part, columns) : LocalQuery.contains(part, unsupported)) {
                where = where == null ? part : new AndOrExpression(where, LogicalOperator.And, part);
            }
        }
        ChildNode local = (ChildNode) statement.clone();
        local.setWhere(where);
        return LocalQuery.over(settings, local, columns, false).finish(rows);
    }

    private static boolean isArgument(Criteria part, FieldMap columns) {
        if (!(part instanceof ComparisonCriteria) || !(((ComparisonCriteria) part).getLeft() instanceof ColumnExpression)) {
            return false;
        }
        ColumnDef column = columns.find(((ColumnExpression) ((ComparisonCriteria) part).getLeft()).getColumnName());
        return column != null && StringUtil.isEmpty(column.getAttribute("other:internalname"));
    }

    /** Puts a listed table's columns in the connection's cache; null for a table not listed. */
    private static FieldMap registerColumns(ConnectionSettings settings, String table) throws DataException {
        List<String[]> lines = load().get(table);
        if (lines == null) {
            return null;
        }
        FieldMap columns = settings.getColumns(table);
        if (columns != null) {
            return columns;
        }
        columns = new FieldMap();
        for (String[] line : lines) {
            ColumnDef column = new ColumnDef(line[1], CriteriaHelper.toSqlType(line[2]), 0);
            column.setTableName(table);
            if (!line[3].equals("-")) {
                column.setAttribute("other:internalname", line[3]);
            }
            for (int i = 4; i < line.length; i++) {
                if (line[i].equals("key")) {
                    column.setKey(true);
                } else {
                    String[] attribute = line[i].split("=", 2);
                    column.setAttribute(attribute[0], attribute[1]);
                }
            }
            if (column.getSqlType() == Types.DECIMAL) {
                column.setScale(2);
            }
            columns.add(column);
        }
        settings.putColumns(table, columns);
        return columns;
    }

    /** report-tables.txt: per line a table, a column, its type, its name in the answer, then key or attribute=value. */
    private static synchronized Map<String, List<String[]>> load() throws DataException {
        if (tableColumns != null) {
            return tableColumns;
        }
        Map<String, List<String[]>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try (InputStream in = TableRouting.class.getResourceAsStream("report-tables.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                tables.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(parts);
            }
        } catch (IOException | NullPointerException e) {
            throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.METADATA, "The report table columns could not be read: " + e));
        }
        tableColumns = tables;
        return tables;
    }
}
