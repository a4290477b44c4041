package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The part of a SELECT the service cannot do, done on the rows it returned: the WHERE parts it was not sent, GROUP BY
 * with the aggregates, HAVING, the select-list expressions, ROW_NUMBER(), DISTINCT, ORDER BY, OFFSET and LIMIT. The
 * service is then asked for every column of the rows that match the WHERE parts it can do, unsorted and unlimited.
 * A join stays the service's to refuse.
 */
class LocalQuery {
    /** The context the date literals are made in. */
    private static final RequestContext DATES = LocalRequestContext.create();

    private final ConnectionSettings settings;
    private final ChildNode statement;
    private final FieldMap columns;
    private final Criteria localWhere;
    private final EvalContext eval;
    /** Whether the rows are put together by the driver (joined tables): each column item is read from its table. */
    private boolean joined;

    private LocalQuery(ConnectionSettings settings, ChildNode statement, FieldMap columns, Criteria localWhere) {
        this.settings = settings;
        this.statement = statement;
        this.columns = columns;
        this.localWhere = localWhere;
        this.eval = new EvalContext(settings.getDialect().caseSensitive, null);
    }

    /**
     * The local part of a statement, or null when the service does all of it but the sorting by columns: the statement the
     * service is sent instead becomes the context's "query".
     */
    static LocalQuery create(ConnectionSettings settings, Connection context, FilterResult plan, FieldMap columns) {
        ParsedQuery query = (ParsedQuery) context.getParam("query");
        ChildNode statement = query.getSource();
        Set<Object> unsupported = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object part : plan.getUnsupported()) {
            // sorting by a column alone is done by StatementRunner; by an expression, here
            if (!(part instanceof SortItem) || !(((SortItem) part).getExpression() instanceof ColumnExpression)) {
                unsupported.add(part);
            }
        }
        if ((unsupported.isEmpty() && !statement.isAggregate()) || !statement.getJoins().isEmpty()) {
            return null;
        }
        Criteria pushedWhere = null;
        Criteria localWhere = null;
        for (Criteria part : CriteriaHelper.conjuncts(statement.getWhere(), new ArrayList<>())) {
            if (contains(part, unsupported)) {
                localWhere = localWhere == null ? part : new AndOrExpression(localWhere, LogicalOperator.And, part);
            } else {
                pushedWhere = pushedWhere == null ? part : new AndOrExpression(pushedWhere, LogicalOperator.And, part);
            }
        }
        context.setAttribute("query", new ParsedQuery(pushed(statement, pushedWhere), query.getParameters()));
        return new LocalQuery(settings, statement, columns, localWhere);
    }

    /** The statement the service is sent instead: every column of the rows the WHERE selects, unsorted and unlimited. */
    static ChildNode pushed(ChildNode statement, Criteria where) {
        ChildNode pushed = (ChildNode) statement.clone();
        pushed.setWhere(where);
        SortCollection<FilterField> all = new SortCollection<>();
        all.add(new WildcardField());
        pushed.setFields(all);
        pushed.setDistinct(false);
        pushed.setGroupBy(new SortCollection<>());
        pushed.setOrderBy(new SortCollection<>());
        pushed.setLimit(null);
        pushed.setOffset(null);
        return pushed;
    }

    /** The whole statement done on rows the driver put together: joined tables, a sub-select's rows. */
    static LocalQuery over(ConnectionSettings settings, ChildNode statement, FieldMap columns, boolean joined) {
        LocalQuery local = new LocalQuery(settings, statement, columns, statement.getWhere());
        local.joined = joined;
        return local;
    }

    EvalContext getEvalContext() {
        return eval;
    }

    /** Whether a condition is, or holds, one of the parts. */
    static boolean contains(Object c, Set<Object> parts) {
        if (c == null) {
            return false;
        }
        if (parts.contains(c)) {
            return true;
        }
        if (c instanceof AndOrExpression) {
            return contains(((AndOrExpression) c).getLeft(), parts) || contains(((AndOrExpression) c).getRight(), parts);
        }
        if (c instanceof NotExpression) {
            return contains(((NotExpression) c).getCondition(), parts);
        }
        if (c instanceof ComparisonCriteria) {
            return contains(((ComparisonCriteria) c).getLeft(), parts) || contains(((ComparisonCriteria) c).getRight(), parts);
        }
        if (c instanceof ListExpression) {
            for (Criteria item : ((ListExpression) c).getItems()) {
                if (contains(item, parts)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The result of the statement from the rows the service returned. */
    StatementResult finish(List<Row> rows) throws DataException {
        List<RowContext> all = new ArrayList<>();
        for (Row row : rows) {
            all.add(new RowContext(settings, eval, statement.getSource(), columns, row));
        }
        return finishContexts(all);
    }

    /** The result of the statement from the contexts of its rows. */
    StatementResult finishContexts(List<RowContext> rows) throws DataException {
        try {
            List<RowContext> contexts = new ArrayList<>();
            Expression where = localWhere == null ? null : ExpressionConverter.instance.convert(resolveDates(localWhere));
            for (RowContext ctx : rows) {
                if (where == null || ComparisonExpression.isTrue(where.evaluate(ctx))) {
                    contexts.add(ctx);
                }
            }
            if (statement.isAggregate()) {
                contexts = group(contexts);
            }
            List<FilterField> items = new ArrayList<>(statement.getFilterFields());
            List<Expression> expressions = new ArrayList<>();
            for (FilterField item : items) {
                expressions.add(item instanceof WildcardField || (item instanceof ColumnExpression && !joined) ? null : convert(item));
            }
            sort(contexts, items, expressions);

            List<Object[]> values = new ArrayList<>();
            List<Row> sources = new ArrayList<>();
            Set<CaseInsensitiveRow> seen = new HashSet<>();
            for (int n = 0; n < contexts.size(); n++) {
                RowContext ctx = new CursorRowContext(contexts.get(n), n + 1);
                Object[] rowValues = new Object[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    rowValues[i] = expressions.get(i) == null ? null : expressions.get(i).evaluate(ctx);
                }
                if (!statement.isDistinct() || seen.add(key(ctx.getRow(), items, rowValues))) {
                    values.add(rowValues);
                    sources.add(ctx.getRow());
                }
            }

            List<ColumnDef> resultColumns = new ArrayList<>();
            List<Integer> itemOf = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                for (ColumnDef column : columnsOf(items.get(i), expressions.get(i), values, i, resultColumns)) {
                    resultColumns.add(column);
                    itemOf.add(i);
                }
            }
            int offset = Math.max(statement.getOffsetValue(), 0);
            int limit = statement.getLimitValue();
            List<Row> result = new ArrayList<>();
            for (int n = offset; n < values.size() && (limit < 0 || n < offset + limit); n++) {
                Row out = new Row();
                Row source = sources.get(n);
                for (int c = 0; c < resultColumns.size(); c++) {
                    ColumnDef column = resultColumns.get(c);
                    int i = itemOf.get(c);
                    out.set(column.getName(), expressions.get(i) == null ? source.get(column.getName())
                        : text(values.get(n)[i], column.getSqlType()));
                }
                result.add(out);
            }
            return new StatementResult(resultColumns.toArray(new ColumnDef[0]), result, -1);
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /**
     * A comparison with a date literal (L_NEXT_MONTH, L_LAST_N_QUARTERS(2)...) as one with the start (included) and
     * end (excluded) of its period: "= L_X" is inside it, "<>" outside, "<" before its start, ">=" from its start.
     */
    private static Criteria resolveDates(Criteria c) throws Exception {
        if (c instanceof AndOrExpression) {
            AndOrExpression ao = (AndOrExpression) c;
            return new AndOrExpression(resolveDates(ao.getLeft()), ao.getOperator(), resolveDates(ao.getRight()));
        }
        if (c instanceof NotExpression) {
            return new NotExpression(resolveDates(((NotExpression) c).getCondition()));
        }
        if (!(c instanceof ComparisonCriteria) || !(((ComparisonCriteria) c).getRight() instanceof FilterGroup)) {
            return c;
        }
        ComparisonCriteria cc = (ComparisonCriteria) c;
        DateLiteral literal = DateLiteralRegistry.resolveLiteral((FilterGroup) cc.getRight(), DATES);
        if (literal == null) {
            return c;
        }
        Criteria from = new ComparisonCriteria(cc.getLeft(), Operator.BIGGER_EQUAL, literal.getStart());
        Criteria to = new ComparisonCriteria(cc.getLeft(), Operator.SMALLER, literal.getEnd());
        switch (cc.getOperator()) {
            case EQUAL: return new AndOrExpression(from, LogicalOperator.And, to);
            case NOT_EQUAL: return new NotExpression(new AndOrExpression(from, LogicalOperator.And, to));
            case SMALLER: return new ComparisonCriteria(cc.getLeft(), Operator.SMALLER, literal.getStart());
            case SMALLER_EQUAL: return to;
            case BIGGER: return new ComparisonCriteria(cc.getLeft(), Operator.BIGGER_EQUAL, literal.getEnd());
            case BIGGER_EQUAL: return from;
            default: throw ErrorFactory.create(ErrorCategory.SQL, "The date literal {0} cannot be compared with {1}.", cc.getRight(), cc.getOperatorText());
        }
    }

    /** COUNT(*) counts the rows: it is converted as COUNT(1), wherever it stands. */
    private static Expression convert(Criteria item) throws Exception {
        return ExpressionConverter.instance.convert(countRows(item));
    }

    private static Criteria countRows(Criteria c) {
        if (c instanceof AndOrExpression) {
            AndOrExpression ao = (AndOrExpression) c;
            return new AndOrExpression(countRows(ao.getLeft()), ao.getOperator(), countRows(ao.getRight()));
        }
        if (c instanceof NotExpression) {
            return new NotExpression(countRows(((NotExpression) c).getCondition()));
        }
        if (c instanceof ComparisonCriteria && !(c instanceof NestedExpression)) {
            ComparisonCriteria cc = (ComparisonCriteria) c;
            return new ComparisonCriteria(countRows(cc.getLeft()), cc.getOperator(), countRows(cc.getRight()));
        }
        if (c instanceof FilterGroup) {
            SortCollection<Criteria> operands = new SortCollection<>();
            for (Criteria operand : ((FilterGroup) c).getOperands()) {
                operands.add(operand instanceof WildcardField ? new ValueExpression(ValueType.NUMBER, 1) : countRows(operand));
            }
            return new FilterGroup(((FilterGroup) c).getName(), operands);
        }
        return c;
    }

    /** One context per group (by the GROUP BY values, text compared without case), kept if HAVING holds. */
    private List<RowContext> group(List<RowContext> rows) throws Exception {
        List<Expression> keys = new ArrayList<>();
        for (Criteria c : statement.getGroupBy()) {
            keys.add(convert(c));
        }
        Map<CaseInsensitiveRow, List<RowContext>> groups = new LinkedHashMap<>();
        for (RowContext row : rows) {
            CaseInsensitiveRow key = new CaseInsensitiveRow(eval);
            for (Expression e : keys) {
                key.add(keyValue(e.evaluate(row)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        if (groups.isEmpty() && keys.isEmpty()) {
            groups.put(new CaseInsensitiveRow(eval), new ArrayList<>());
        }
        Criteria having = statement instanceof SelectStatement ? ((SelectStatement) statement).getHaving() : null;
        Expression condition = having == null ? null : convert(having);
        List<RowContext> result = new ArrayList<>();
        for (List<RowContext> members : groups.values()) {
            RowContext ctx = members.isEmpty() ? new RowContext(settings, eval, statement.getSource(), columns, new Row()) : members.get(0).forGroup();
            ctx.setGroup(members);
            if (condition == null || ComparisonExpression.isTrue(condition.evaluate(ctx))) {
                result.add(ctx);
            }
        }
        return result;
    }

    /** ORDER BY on the contexts; a name that is a select-list alias sorts by that item. Nulls come last ascending. */
    private void sort(List<RowContext> contexts, List<FilterField> items, List<Expression> expressions) throws Exception {
        if (statement.getOrderBy().isEmpty()) {
            return;
        }
        List<Expression> keys = new ArrayList<>();
        for (SortItem sort : statement.getOrderBy()) {
            Expression key = null;
            for (int i = 0; i < items.size() && sort.getExpression() instanceof ColumnExpression; i++) {
                if (expressions.get(i) != null && sort.getColumn().equalsIgnoreCase(items.get(i).getAlias())) {
                    key = expressions.get(i);
                }
            }
            keys.add(key != null ? key : convert(sort.getExpression()));
        }
        Map<RowContext, Object[]> values = new IdentityHashMap<>();
        for (RowContext ctx : contexts) {
            Object[] v = new Object[keys.size()];
            for (int k = 0; k < v.length; k++) {
                v[k] = keys.get(k).evaluate(ctx);
            }
            values.put(ctx, v);
        }
        List<DataException> failure = new ArrayList<>();
        contexts.sort((a, b) -> {
            for (int k = 0; k < keys.size(); k++) {
                Object x = values.get(a)[k];
                Object y = values.get(b)[k];
                int c;
                try {
                    c = x == null || y == null ? (x == null ? (y == null ? 0 : 1) : -1) : ComparisonExpression.compare(x, y, eval);
                } catch (DataException e) {
                    failure.add(e);
                    c = 0;
                }
                if (c != 0) {
                    return statement.getOrderBy().get(k).getOrder() == SortOrder.Desc ? -c : c;
                }
            }
            return 0;
        });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
    }

    /** The DISTINCT key of a result row: its values, text compared without case (CaseInsensitiveRow). */
    private CaseInsensitiveRow key(Row source, List<FilterField> items, Object[] values) throws DataException {
        CaseInsensitiveRow key = new CaseInsensitiveRow(eval);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof WildcardField) {
                for (ColumnDef column : columns.getColumns()) {
                    key.add(source.get(column.getName()));
                }
            } else if (items.get(i) instanceof ColumnExpression && !joined) {
                key.add(source.get(columns.getColumn(items.get(i).getColumnName()).getName()));
            } else {
                key.add(keyValue(values[i]));
            }
        }
        return key;
    }

    /** A value as a row key holds it: a date as its text, a decimal without trailing zeros (so equal values hash alike). */
    private static Object keyValue(Object value) {
        return value instanceof DateTime ? value.toString()
            : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros() : value;
    }

    /** The result columns of a select item: the table's for * and a column, else one of the value's type. */
    private List<ColumnDef> columnsOf(FilterField item, Expression expression, List<Object[]> values, int index, List<ColumnDef> before) throws DataException {
        List<ColumnDef> result = new ArrayList<>();
        if (item instanceof WildcardField) {
            Collections.addAll(result, columns.getColumns());
        } else if (item instanceof ColumnExpression) {
            ColumnDef column = columns.getColumn(item.getColumnName());
            if (!StringUtil.isEmpty(item.getAlias()) && !item.getAlias().equalsIgnoreCase(column.getName())) {
                column = new ColumnDef(column, new java.util.Hashtable<>());
                column.setLabel(item.getAlias());
            }
            if (taken(before, column.getName())) {
                // the same column name from two joined tables: a key of its own, the same label
                String key = column.getName();
                for (int n = 2; taken(before, key); n++) {
                    key = column.getName() + n;
                }
                ColumnDef renamed = new ColumnDef(key, column.getSqlType(), column.getLength());
                renamed.setLabel(StringUtil.isEmpty(column.getLabel()) ? column.getName() : column.getLabel());
                column = renamed;
            }
            result.add(column);
        } else {
            int type = expression instanceof FunctionExpression ? ((FunctionExpression) expression).getSqlType() : 0;
            for (int n = 0; type == 0 && n < values.size(); n++) {
                type = typeOf(values.get(n)[index]);
            }
            String name = StringUtil.isEmpty(item.getAlias()) ? item.toString() : item.getAlias();
            String key = name;
            for (int n = 2; taken(before, key); n++) {
                key = name + n;
            }
            ColumnDef column = new ColumnDef(key, type == 0 ? Types.VARCHAR : type, type == 0 || type == Types.VARCHAR ? 255 : 0);
            column.setLabel(name);
            result.add(column);
        }
        return result;
    }

    private static int typeOf(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Integer) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        }
        if (value instanceof Number) {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof DateTime || value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (value instanceof java.time.LocalTime) {
            return Types.TIME;
        }
        return value instanceof byte[] ? Types.VARBINARY : Types.VARCHAR;
    }

    private static boolean taken(List<ColumnDef> columns, String name) {
        for (ColumnDef column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** A computed value as the text the result set reads by the column's type. */
    private static String text(Object value, int sqlType) throws DataException {
        if (value instanceof DateTime && sqlType == Types.DATE) {
            return ((DateTime) value).toDateString();
        }
        if (value != null && sqlType == Types.TIME && !(value instanceof java.time.LocalTime)) {
            return ValueConverter.asDate(value, null).format("HH:mm:ss.SSS");
        }
        return ValueConverter.asString(value, null);
    }
}
