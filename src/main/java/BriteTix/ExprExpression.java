package BriteTix;

import java.util.List;

/** EXPR(...), evaluated by FunctionExpression. */
public class ExprExpression extends FunctionExpression {
    public ExprExpression(FilterGroup function, List<?> arguments) {
        super(function, "EXPR", arguments);
    }
}
