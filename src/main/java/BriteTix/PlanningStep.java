package BriteTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The planning of a SELECT before any request: the clause analysis ({@link QueryClauseCollector}) merged with the
 * pushdown planner's decision ({@link MergedSupportInfo}), and the bounds of the WHERE on each column
 * ({@link ConstraintRange}): bounds that cannot all hold leave the result empty without asking the service.
 */
final class PlanningStep {
    private PlanningStep() {
    }

    /**
     * The rewrites before planning: select-list aliases named in ORDER BY, GROUP BY and HAVING; "literal IS column"
     * on a required column of the statement's table as TRUE ({@link SystemValueRewriter}).
     */
    static void rewrite(ConnectionSettings settings, ChildNode statement, FieldMap columns) throws DataException {
        try {
            new AliasReplacingRewriter(new QueryState(settings, columns)).rewrite(statement);
            if (statement.getWhere() != null) {
                ValueConverter.setCurrent(statement.getSource());
                try {
                    statement.setWhere(new SystemValueRewriter((schema, table, alias) ->
                        StringUtil.equalsIgnoreCase(table, statement.getTableName()) ? columns.getColumns() : null)
                        .criteria(statement.getWhere()));
                } finally {
                    ValueConverter.setCurrent(null);
                }
            }
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /**
     * What the service can do of a statement: the planner's decision merged with the walk of the query
     * ({@link ProcessedResultBuilder}: the clause analysis, and whether it reaches one of the driver's own tables).
     */
    static SupportInfo support(ConnectionSettings settings, QueryRequest request) throws Exception {
        return new ProcessedResultBuilder(settings).buildResult(request);
    }

    /** Whether the WHERE's bounds on a column (joined by AND) contradict each other, such as "> 5 AND < 3". */
    static boolean contradicts(ChildNode statement, QueryContext context) throws DataException {
        try {
            return contradicting(statement, context);
        } catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    private static boolean contradicting(ChildNode statement, QueryContext context) throws Exception {
        Map<SortKey, List<ConstraintRange>> ranges = new LinkedHashMap<>();
        RowSetHandler byValue = new RowSetHandler() {
            @Override
            public int compare(Object a, Object b) {
                return ((SortKey) a).getKey().compareTo(((SortKey) b).getKey(), context);
            }

            @Override
            public void suspend() {
            }

            @Override
            public void resume() {
            }
        };
        for (Criteria part : CriteriaHelper.conjuncts(statement.getWhere(), new ArrayList<>())) {
            if (!(part instanceof ComparisonCriteria) || part instanceof NestedExpression) {
                continue;
            }
            ComparisonCriteria comparison = (ComparisonCriteria) part;
            SortTerm term = new SortTerm(comparison);
            ResolvedKey key = term.getKey();
            if (!(comparison.getLeft() instanceof ColumnExpression) || !key.isUsable() || key.getCriteria() != null
                || (key.isNull() && comparison.getOperator() != Operator.IS && comparison.getOperator() != Operator.IS_NOT)) {
                continue;
            }
            SortKey sortKey = new SortKey(term, byValue);
            ranges.computeIfAbsent(sortKey, k -> new ArrayList<>())
                .add(new ConstraintRange(sortKey, comparison.getOperator(), PropagationMode.ValuePropagation));
        }
        for (List<ConstraintRange> bounds : ranges.values()) {
            List<ConstraintRange> kept = new ArrayList<>();
            for (ConstraintRange bound : bounds) {
                ConstraintRange current = bound;
                for (int i = 0; i < kept.size(); i++) {
                    ConstraintRange[] merged = kept.get(i).intersect(current, 0, context);
                    if (merged.length == 0) {
                        return true;
                    }
                    if (merged.length == 1) {
                        current = merged[0];
                        kept.remove(i);
                        i = -1;
                    }
                }
                kept.add(current);
            }
        }
        return false;
    }

}
