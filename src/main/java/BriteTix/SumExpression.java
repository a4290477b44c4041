package BriteTix;

import java.util.List;

/** SUM(...), evaluated by FunctionExpression. */
public class SumExpression extends FunctionExpression {
    public SumExpression(FilterGroup function, List<?> arguments) {
        super(function, "SUM", arguments);
    }
}
