package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call evaluated by the function class of its name (FunctionNames); an aggregate (SUM, COUNT, COUNT_BIG,
 * AVG, MIN, MAX) is evaluated over the rows of the group, skipping the rows where its argument is NULL.
 */
public class FunctionExpression implements Expression {
    protected final FilterGroup function;
    protected final String name;
    protected final List<Expression> arguments = new ArrayList<>();

    public FunctionExpression(FilterGroup function, String name, List<?> arguments) {
        this.function = function;
        this.name = name.toUpperCase();
        for (Object argument : arguments) {
            this.arguments.add((Expression) argument);
        }
    }

    public String getName() {
        return name;
    }

    /** The java.sql.Types code of the result, or 0 when it is that of the values. */
    public int getSqlType() {
        if (name.equals("COUNT")) {
            return java.sql.Types.INTEGER;
        }
        BaseFunction f = FunctionNames.lookup(name);
        return f == null || f.getSqlType() == -99 ? 0 : f.getSqlType();
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        return evaluate(ctx, null);
    }

    public Object evaluate(RowContext ctx, RowReader reader) throws Exception {
        if (FunctionNames.isAggregate(name) && ctx.getGroup() != null) {
            return aggregate(ctx.getGroup());
        }
        Object[] values = new Object[arguments.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = arguments.get(i).evaluate(ctx);
        }
        return compute(ctx, values);
    }

    /** The value of the function for the argument values. */
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        BaseFunction f = FunctionNames.lookup(name);
        if (f == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The function {0} is not supported.", name);
        }
        return f.evaluate(ctx.getEvalContext(), values);
    }

    /** Whether a value, once computed for a row, stays the same for it. */
    public boolean isCacheable() {
        return true;
    }

    private Object aggregate(List<RowContext> rows) throws Exception {
        BaseFunction stage = FunctionNames.lookup(name);
        Object result = null;
        int count = 0;
        for (RowContext row : rows) {
            Object value = arguments.get(0).evaluate(row);
            if (value == null) {
                continue;
            }
            count++;
            if (stage != null) {
                value = stage.evaluate(row.getEvalContext(), new Object[] { value });
            }
            switch (name) {
                case "MIN": case "MAX":
                    int c = result == null ? 0 : ComparisonExpression.compare(value, result, row.getEvalContext());
                    result = result == null || (name.equals("MIN") ? c < 0 : c > 0) ? value : result;
                    break;
                case "COUNT":
                    break;
                default:
                    result = result == null ? value : ExpressionEvaluator.apply(OperatorType.PLUS, ValueFactory.create(result), ValueFactory.create(value)).getValue();
            }
        }
        switch (name) {
            case "COUNT":
                return count;
            case "COUNT_BIG":
                return result == null ? 0L : ValueConverter.asLong(result, 0);
            case "AVG":
                return result == null ? null : ExpressionEvaluator.apply(OperatorType.DIVIDE, ValueFactory.create(result), ValueFactory.create(count)).getValue();
            default:
                return result;
        }
    }
}
