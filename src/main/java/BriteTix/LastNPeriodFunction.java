package BriteTix;

/** A LAST_N_... literal written with its own start and end values. */
abstract class LastNPeriodFunction extends DateLiteral {
    protected LastNPeriodFunction(RequestContext context) {
        super(context);
    }

    public abstract ValueExpression getStartValue();

    public abstract ValueExpression getEndValue();

    @Override
    public ValueExpression getStart() {
        return getStartValue();
    }

    @Override
    public ValueExpression getEnd() {
        return getEndValue();
    }
}
