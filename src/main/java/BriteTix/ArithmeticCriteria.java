package BriteTix;

/** An arithmetic expression of the syntax tree, as "AMOUNT * 2"; it may stand in a select list. */
public class ArithmeticCriteria extends FilterField {
    private final Criteria left;
    private final ArithmeticOperator operator;
    private final Criteria right;

    public ArithmeticCriteria(Criteria left, ArithmeticOperator operator, Criteria right) {
        super(operator.getSymbol(), null);
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria getLeft() {
        return left;
    }

    public ArithmeticOperator getOperator() {
        return operator;
    }

    public Criteria getRight() {
        return right;
    }

    /** The expression as the SQL it was parsed from (an UPDATE's SET values are run again as a SELECT's). */
    @Override
    public String toString() {
        return "(" + left + " " + operator.getSymbol() + " " + right + ")";
    }
}
