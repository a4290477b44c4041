package BriteTix;

/** The arithmetic operators of an expression; each is the EXPR operator of the same name. */
public enum ArithmeticOperator {
    PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT;

    public OperatorType getType() {
        return OperatorType.valueOf(name());
    }
}
