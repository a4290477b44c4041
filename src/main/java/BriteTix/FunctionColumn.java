package BriteTix;

import java.util.List;

/** A function column of the result: a FunctionExpression. */
public class FunctionColumn extends FunctionExpression {
    public FunctionColumn(FilterGroup function, String name, List<?> arguments) {
        super(function, name, arguments);
    }
}
