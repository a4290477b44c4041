package BriteTix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SELECTs the clause analysis ({@link QueryClauseCollector}) leaves to the driver as a whole: joins, sub-selects
 * in FROM and unions. Each table or sub-select is read through the SELECT path on its own; INNER and LEFT joins are
 * made here (rows paired by the equal keys of the ON condition, {@link DisjointSetList} of {@link SortKey}s, then
 * the whole condition checked), a union's SELECTs follow one another; the rest of the statement is done by
 * {@link LocalQuery}.
 */
final class RowSetStep {
    private RowSetStep() {
    }

    /** The result of a join, a sub-select in FROM or a union; null for a statement the service is asked as it is. */
    static StatementResult select(ConnectionSettings settings, ParsedQuery query) throws DataException {
        ChildNode statement = query.getSource();
        QueryRequest request = new QueryRequest(settings, new TableSelect(new SourceTable(statement), 1));
        QueryClauseCollector analysis = new QueryClauseCollector(request);
        try {
            if (analysis.getClauses().containsKey(ClauseType.Union)) {
                return union(settings, (UnionStatement) statement, query.getParameters());
            }
            if (!analysis.getClauses().containsKey(ClauseType.Join) && !analysis.getClauses().containsKey(ClauseType.SubSelect)) {
                return null;
            }
            // the planner's decision merged with the analysis: what is left to the driver, by kind of clause
            Hashtable<ClauseType, List<Object>> clauses = PlanningStep.support(settings, request).getPartialItems();
            if (clauses.containsKey(ClauseType.Join) || clauses.containsKey(ClauseType.SubSelect)) {
                return join(settings, (SelectStatement) statement, query.getParameters());
            }
            return null;
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /**
     * The buffer a statement's rows are held in as they come: per RowSetBuffer, on disk (a temporary file, see
     * {@link QueryRowSetProvider#createDiskBuffer}) or in memory.
     */
    static RecordBuffer buffer(ConnectionSettings settings, ParsedQuery query, FieldMap columns) throws DataException {
        ParameterList parameters = new ParameterList();
        for (ValueExpression parameter : query.getParameters()) {
            ResolvedValue value = parameter.getValue();
            parameters.add(new QueryParameter(String.valueOf(parameter.getParameterKey()), value.getTypeCode(),
                value.getValue() == null ? null : value.getValue().toString()));
        }
        QueryConfig config = new QueryConfig(LocalRequestContext.create(settings), query, parameters, null, null);
        try {
            RowBuffer disk = new QueryRowSetProvider(config, 0, new QueryState(settings, columns)).createDiskBuffer();
            return disk != null ? disk : new RecordBuffer();
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /** A page of rows asked for while a buffer holds the rows before it; a failed request empties the buffer. */
    static Row[] fetch(RecordBuffer buffer, PageRequest request) throws DataException {
        try {
            return request.send();
        } catch (DataException | RuntimeException e) {
            buffer.reset();
            throw e;
        }
    }

    interface PageRequest {
        Row[] send() throws DataException;
    }

    static void add(RecordBuffer buffer, Row[] rows) throws DataException {
        try {
            for (Row row : rows) {
                buffer.add(row);
            }
        } catch (Exception e) {
            buffer.reset();
            throw ExceptionHelper.toChecked(e);
        }
    }

    /** The rows a buffer holds, in the order added; the buffer is emptied (a file on disk removed). */
    static List<Row> drain(RecordBuffer buffer) throws DataException {
        try {
            List<Row> rows = new ArrayList<>();
            for (DataRecord record : buffer.items()) {
                rows.add((Row) record);
            }
            return rows;
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        } finally {
            buffer.reset();
        }
    }

    /** The rows of one table (every column) or of a sub-select, its columns named as the result labels them. */
    private static final class Part {
        final FieldMap columns = new FieldMap();
        final List<Row> rows = new ArrayList<>();
    }

    private static Part read(ConnectionSettings settings, ResultSink table, List<ValueExpression> parameters) throws DataException {
        ChildNode statement = table.getSubquery();
        if (statement == null) {
            SelectQuery all = new SelectQuery();
            all.setRoot(ResultSink.forTable(table.getName()));
            all.getFields().add(new WildcardField());
            statement = all;
        }
        StatementResult result = StatementRunner.select(settings, new ParsedQuery(statement, parameters));
        Part part = new Part();
        ColumnDef[] labelled = new ColumnDef[result.columns.length];
        for (int i = 0; i < labelled.length; i++) {
            ColumnDef column = result.columns[i];
            String label = StringUtil.isEmpty(column.getLabel()) ? column.getName() : column.getLabel();
            labelled[i] = new ColumnDef(label, column.getSqlType(), column.getLength());
        }
        // the part's columns belong to the table under its alias
        SubQuery query = new SubQuery(table.getDisplayName(), labelled);
        ColumnBinder binder = new ColumnBinder(query);
        ColumnDef[] named;
        try {
            query.setKey(query.getAlias());
            named = binder.getColumns();
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
        for (ColumnDef column : named) {
            part.columns.add(column);
        }
        for (Row row : result.rows) {
            Row out = new Row();
            for (int i = 0; i < named.length; i++) {
                out.set(named[i].getName(), row.get(result.columns[i].getName()));
            }
            part.rows.add(out);
        }
        return part;
    }

    private static StatementResult join(ConnectionSettings settings, SelectStatement statement, List<ValueExpression> parameters) throws Exception {
        EvalContext eval = new EvalContext(settings.getDialect().caseSensitive, null);
        FieldMap columns = new FieldMap();
        ResultSink root = statement.getSource();
        // the WHERE's parts on a sub-select's plain columns go to the service with the sub-select too
        CombineCriteriaNode combine = new CombineCriteriaNode(eval, new ArrayList<>());
        if (combine.canCombine(statement)) {
            combine.visit(statement, inner -> { });
        }
        Part first = read(settings, root, parameters);
        columns.add(first.columns.getColumns());
        JoinedRowContext none = new JoinedRowContext(settings, eval, columns, new Row(), new LinkedHashMap<>());
        List<JoinedRowContext> rows = new ArrayList<>();
        for (Row row : first.rows) {
            rows.add(none.with(root, new RowContext(settings, eval, root, first.columns, row), columns));
        }
        List<ResultSink> before = new ArrayList<>();
        before.add(root);
        for (JoinClause join : statement.getJoins()) {
            boolean left = "LEFT".equals(join.getKind());
            if (!left && !"INNER".equals(join.getKind())) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "''{0}'' joins are not supported.", join.getKind());
            }
            ResultSink table = join.getTable();
            Part part = read(settings, table, parameters);
            columns.add(part.columns.getColumns());
            List<RowContext> candidates = new ArrayList<>();
            for (Row row : part.rows) {
                candidates.add(new RowContext(settings, eval, table, part.columns, row));
            }
            ComparisonCriteria[] key = equalKey(join, before, eval);
            Map<Object, List<RowContext>> byKey = new HashMap<>();
            if (key != null) {
                for (RowContext candidate : candidates) {
                    Object value = keyOf(candidate.getValue(key[1].getColumnName()), eval);
                    if (value != null) {
                        byKey.computeIfAbsent(value, k -> new ArrayList<>()).add(candidate);
                    }
                }
            }
            Expression on = ExpressionConverter.instance.convert(join.getCondition());
            List<JoinedRowContext> joined = new ArrayList<>();
            for (JoinedRowContext row : rows) {
                List<RowContext> matching = key == null ? candidates
                    : byKey.getOrDefault(keyOf(row.getValue(key[0].getSource(), key[0].getColumnName()), eval), new ArrayList<>());
                boolean matched = false;
                for (RowContext candidate : matching) {
                    JoinedRowContext both = row.with(table, candidate, columns);
                    if (ComparisonExpression.isTrue(on.evaluate(both))) {
                        joined.add(both);
                        matched = true;
                    }
                }
                if (left && !matched) {
                    joined.add(row.with(table, null, columns));
                }
            }
            rows = joined;
            before.add(table);
        }
        return LocalQuery.over(settings, statement, columns, true).finishContexts(new ArrayList<>(rows));
    }

    /**
     * The pair of columns the ON condition sets equal, one of a table joined before and one of the joined table
     * ([before, joined]), found through the sets of equal keys; null when there is none.
     */
    private static ComparisonCriteria[] equalKey(JoinClause join, List<ResultSink> before, EvalContext eval) {
        DisjointSetList sets = new DisjointSetList();
        SortKey.KeyComparator names = new SortKey.KeyComparator(eval);
        List<Criteria> parts = new ArrayList<>();
        CriteriaHelper.conjuncts(join.getCondition(), parts);
        for (Criteria part : parts) {
            if (part.getClass() == ComparisonCriteria.class && ((ComparisonCriteria) part).getOperator() == Operator.EQUAL) {
                ComparisonCriteria here = (ComparisonCriteria) part;
                if (here.getLeft() instanceof ColumnExpression && here.getRight() instanceof ColumnExpression
                    && here.getLeft().getSource() != null && here.getRight().getSource() != null) {
                    ComparisonCriteria there = new ComparisonCriteria(here.getRight(), Operator.EQUAL, here.getLeft());
                    sets.mergeIntoSet(new SortKey(new SortTerm(here), names), new SortKey(new SortTerm(there), names));
                }
            }
        }
        sets.removeSmallSets();
        List<Criteria> own = sets.findCandidatesFor(join.getTable());
        if (own == null) {
            return null;
        }
        for (Criteria candidate : own) {
            for (ResultSink table : before) {
                Criteria partner = sets.findPartner(candidate, table);
                if (candidate.getSource() == join.getTable() && partner != null && partner.getSource() == table) {
                    return new ComparisonCriteria[] {(ComparisonCriteria) partner, (ComparisonCriteria) candidate};
                }
            }
        }
        return null;
    }

    /** A join key as equal values hash alike: text without case unless the case counts, decimals without trailing zeros. */
    private static Object keyOf(Object value, EvalContext eval) {
        if (value instanceof String && eval.isCaseInsensitive()) {
            return ((String) value).toLowerCase();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        return value instanceof DateTime ? value.toString() : value;
    }

    /** The SELECTs of a union one after another, the rows under the first SELECT's columns; without ALL, each row once. */
    private static StatementResult union(ConnectionSettings settings, UnionStatement union, List<ValueExpression> parameters) throws DataException {
        EvalContext eval = new EvalContext(settings.getDialect().caseSensitive, null);
        ColumnDef[] columns = null;
        List<Row> rows = new ArrayList<>();
        Set<CaseInsensitiveRow> seen = new HashSet<>();
        List<ChildNode> parts = new ArrayList<>();
        try {
            union.accept(parts::add);
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
        for (ChildNode part : parts) {
            StatementResult result = StatementRunner.select(settings, new ParsedQuery(part, parameters));
            if (columns == null) {
                columns = result.columns;
            } else if (result.columns.length != columns.length) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "The SELECTs of a UNION give {0} and {1} columns.", columns.length, result.columns.length);
            }
            for (Row row : result.rows) {
                Row out = new Row();
                CaseInsensitiveRow key = new CaseInsensitiveRow(eval);
                for (int i = 0; i < columns.length; i++) {
                    String value = row.get(result.columns[i].getName());
                    out.set(columns[i].getName(), value);
                    key.add(value);
                }
                if (!union.isDistinct() || seen.add(key)) {
                    rows.add(out);
                }
            }
        }
        return new StatementResult(columns, rows, -1);
    }
}
