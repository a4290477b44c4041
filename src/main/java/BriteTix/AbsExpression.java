package BriteTix;

import java.util.List;

/** ABS(...), evaluated by FunctionExpression. */
public class AbsExpression extends FunctionExpression {
    public AbsExpression(FilterGroup function, List<?> arguments) {
        super(function, "ABS", arguments);
    }
}
