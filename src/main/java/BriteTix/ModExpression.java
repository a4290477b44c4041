package BriteTix;

import java.util.List;

/** MOD(a, b): the remainder of a / b. */
public class ModExpression extends FunctionExpression {
    public ModExpression(FilterGroup function, List<?> arguments) {
        super(function, "MOD", arguments);
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        FunctionNames.checkCount(name, values, 2, 2);
        return ExpressionEvaluator.apply(OperatorType.MODULUS, ValueFactory.create(values[0]), ValueFactory.create(values[1])).getValue();
    }
}
