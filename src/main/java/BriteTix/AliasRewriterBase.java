package BriteTix;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets ORDER BY, GROUP BY and HAVING name a select-list item by its alias: a name that is an alias, and not a column
 * of the table, is replaced by the item's expression (each clause as its option allows: the option text rc holds
 * "Name=false" for an option turned off). A function item is replaced only when the subclass finds it safe and the
 * columns it reads are the table's.
 */
public abstract class AliasRewriterBase {
    private final QueryState channel;
    private final String options;

    protected AliasRewriterBase(QueryState channel, String rc) {
        this.channel = channel;
        this.options = rc;
    }

    protected abstract SortCollection<FilterField> collectExpressions(QueryState channel, ResultSink endRow, FilterGroup expr) throws Exception;

    protected abstract boolean canReplaceAliases(QueryState channel, FilterGroup expr) throws Exception;

    /** The options of ORDER BY, GROUP BY and HAVING, in that order. */
    protected abstract String[] getOptionNames();

    /** Rewrites the statement's ORDER BY, GROUP BY and HAVING in place. */
    public void rewrite(ChildNode statement) throws Exception {
        Map<String, FilterField> aliases = new HashMap<>();
        // HAVING is done on the groups, so it may name any item, aggregates included
        Map<String, FilterField> havingAliases = new HashMap<>();
        for (FilterField item : statement.getFilterFields()) {
            if (StringUtil.isEmpty(item.getAlias()) || item instanceof WildcardField || item instanceof LiteralField) {
                continue;
            }
            havingAliases.put(item.getAlias().toLowerCase(), item);
            if (item instanceof FilterGroup && !replaceable(statement, (FilterGroup) item)) {
                continue;
            }
            aliases.put(item.getAlias().toLowerCase(), item);
        }
        if (havingAliases.isEmpty()) {
            return;
        }
        String[] names = getOptionNames();
        ExpressionRewriter replacer = replacer(aliases);
        if (isOn(names[0])) {
            SortCollection<SortItem> orderBy = new SortCollection<>();
            for (SortItem sort : statement.getOrderBy()) {
                Criteria expression = replacer.criteria(sort.getExpression());
                orderBy.add(expression == sort.getExpression() ? sort : new SortItem(expression, sort.getOrder()));
            }
            statement.setOrderBy(orderBy);
        }
        if (isOn(names[1])) {
            SortCollection<Criteria> groupBy = new SortCollection<>();
            for (Criteria c : statement.getGroupBy()) {
                groupBy.add(replacer.criteria(c));
            }
            statement.setGroupBy(groupBy);
        }
        if (isOn(names[2]) && statement instanceof SelectStatement) {
            ((SelectStatement) statement).setHaving(replacer(havingAliases).criteria(((SelectStatement) statement).getHaving()));
        }
    }

    /** Replaces a name that is one of the aliases, and not a column of the table, by the item's expression. */
    private ExpressionRewriter replacer(Map<String, FilterField> aliases) {
        return new ExpressionRewriter() {
            @Override
            protected ExpressionBase rewrite(ExpressionBase expression) throws Exception {
                if (expression instanceof ColumnExpression) {
                    ColumnExpression column = (ColumnExpression) expression;
                    FilterField item = aliases.get(column.getName().toLowerCase());
                    if (item != null && column.getQualifier() == null && channel.getColumns().find(column.getName()) == null) {
                        return item;
                    }
                    return expression;
                }
                return super.rewrite(expression);
            }
        };
    }

    private boolean replaceable(ChildNode statement, FilterGroup item) throws Exception {
        if (!canReplaceAliases(channel, item)) {
            return false;
        }
        ColumnResolver resolver = ResolverFactory.getResolver(channel);
        for (FilterField used : collectExpressions(channel, statement.getSource(), item)) {
            if (!resolver.canResolve(statement.getSource(), used, false)) {
                return false;
            }
        }
        return true;
    }

    private boolean isOn(String option) {
        if (options == null) {
            return true;
        }
        for (String part : options.split(";")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(option)) {
                return StringUtil.toBoolean(pair[1].trim(), true);
            }
        }
        return true;
    }
}
