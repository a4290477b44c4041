package BriteTix;

import java.util.List;

/**
 * CASE [operand] WHEN .. THEN .. [ELSE ..] END: the first WHEN equal to the operand (or, without one, the first true
 * WHEN) gives its THEN; none gives the ELSE, or NULL.
 */
public class CaseExpression extends FunctionExpression {
    private final Expression operand;
    private final List<WhenClause> whens;
    private final WhenClause otherwise;

    public CaseExpression(FilterGroup function, Expression operand, List<WhenClause> whens, WhenClause otherwise) {
        super(function, "CASE", List.of());
        this.operand = operand;
        this.whens = whens;
        this.otherwise = otherwise;
    }

    @Override
    public Object evaluate(RowContext ctx, RowReader reader) throws Exception {
        Object value = operand == null ? null : operand.evaluate(ctx);
        for (WhenClause clause : whens) {
            Object when = clause.when.evaluate(ctx);
            boolean hit = operand == null ? ComparisonExpression.isTrue(when)
                : value != null && when != null && ComparisonExpression.compare(value, when, ctx.getEvalContext()) == 0;
            if (hit) {
                return clause.then.evaluate(ctx);
            }
        }
        return otherwise == null ? null : otherwise.then.evaluate(ctx);
    }
}
