package BriteTix;

import java.util.List;

/** ISNULL(value, replacement): the value, or the replacement when it is NULL. */
public class IsNullExpression extends FunctionExpression {
    public IsNullExpression(FilterGroup function, List<?> arguments) {
        super(function, "ISNULL", arguments);
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        FunctionNames.checkCount(name, values, 2, 2);
        return values[0] != null ? values[0] : values[1];
    }
}
