package BriteTix;

import java.util.List;

/** POWER(x, y). */
public class PowerExpression extends FunctionExpression {
    public PowerExpression(FilterGroup function, List<?> arguments) {
        super(function, "POWER", arguments);
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        FunctionNames.checkCount(name, values, 2, 2);
        if (values[0] == null || values[1] == null) {
            return null;
        }
        return Math.pow(ValueConverter.toDouble(values[0], 0), ValueConverter.toDouble(values[1], 0));
    }
}
