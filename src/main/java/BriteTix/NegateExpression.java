package BriteTix;

import java.util.List;

/** NEGATE(x): -x. */
public class NegateExpression extends FunctionExpression {
    public NegateExpression(FilterGroup function, List<?> arguments) {
        super(function, "NEGATE", arguments);
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        FunctionNames.checkCount(name, values, 1, 1);
        return ExpressionEvaluator.apply(OperatorType.MINUS, ValueFactory.create(0), ValueFactory.create(values[0])).getValue();
    }
}
