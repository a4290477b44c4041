package BriteTix;

/** An arithmetic expression of the syntax tree, as "AMOUNT * 2". */
public class ArithmeticCriteria extends Criteria {
    private final Criteria left;
    private final ArithmeticOperator operator;
    private final Criteria right;

    public ArithmeticCriteria(Criteria left, ArithmeticOperator operator, Criteria right) {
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
}
