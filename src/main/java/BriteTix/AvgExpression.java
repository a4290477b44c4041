package BriteTix;

import java.util.List;

/** AVG(...), evaluated by FunctionExpression. */
public class AvgExpression extends FunctionExpression {
    public AvgExpression(FilterGroup function, List<?> arguments) {
        super(function, "AVG", arguments);
    }
}
