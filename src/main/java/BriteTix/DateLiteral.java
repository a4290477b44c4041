package BriteTix;

/**
 * A date literal of a filter, "L_<KEYWORD>" (see DateLiteralRegistry): the period it stands for, from its start
 * (included) to its end (excluded), relative to now. The N-forms take their N as the amount (1 unless given).
 */
abstract class DateLiteral {
    protected final RequestContext context;
    protected int count = 1;

    protected DateLiteral(RequestContext context) {
        this.context = context;
    }

    public abstract String getName();

    public String getKeyword() {
        return getName();
    }

    public void setAmount(int amount) {
        this.count = amount;
    }

    public abstract ValueExpression getStart();

    public abstract ValueExpression getEnd();
}
