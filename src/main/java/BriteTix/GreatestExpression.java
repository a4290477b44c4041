package BriteTix;

import java.util.List;

/** GREATEST(a, b, ...): the largest value that is not NULL (NULL when all are). */
public class GreatestExpression extends FunctionExpression {
    public GreatestExpression(FilterGroup function, List<?> arguments) {
        this(function, "GREATEST", arguments);
    }

    protected GreatestExpression(FilterGroup function, String name, List<?> arguments) {
        super(function, name, arguments);
    }

    /** 1 keeps the largest value, -1 the smallest. */
    protected int direction() {
        return 1;
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        Object best = null;
        for (Object v : values) {
            if (v != null && (best == null || direction() * ComparisonExpression.compare(v, best, ctx.getEvalContext()) > 0)) {
                best = v;
            }
        }
        return best;
    }
}
