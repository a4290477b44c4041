package BriteTix;

/** The arithmetic operators of an expression; each is the EXPR operator of the same name. */
public enum ArithmeticOperator {
    PLUS("+"), MINUS("-"), MULTIPLY("*"), DIVIDE("/"), MODULUS("%"), CONCAT("||");

    private final String symbol;

    ArithmeticOperator(String symbol) {
        this.symbol = symbol;
    }

    public OperatorType getType() {
        return OperatorType.valueOf(name());
    }

    /** The operator as SQL writes it. */
    public String getSymbol() {
        return symbol;
    }
}
