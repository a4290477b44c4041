package BriteTix;

/** The binary operators of EXPR and of arithmetic in SQL. */
public enum OperatorType {
    CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND
}
