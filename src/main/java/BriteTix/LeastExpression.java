package BriteTix;

import java.util.List;

/** LEAST(a, b, ...): the smallest value that is not NULL. */
public class LeastExpression extends GreatestExpression {
    public LeastExpression(FilterGroup function, List<?> arguments) {
        super(function, "LEAST", arguments);
    }

    @Override
    protected int direction() {
        return -1;
    }
}
