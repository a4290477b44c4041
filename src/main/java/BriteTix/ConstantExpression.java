package BriteTix;

public class ConstantExpression implements Expression {
    private final Object constant;

    public ConstantExpression(Object constant) {
        this.constant = constant;
    }

    @Override
    public Object evaluate(RowContext ctx) {
        return constant;
    }
}
