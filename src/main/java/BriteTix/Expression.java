package BriteTix;

/** A compiled expression (see ExpressionConverter): its value for one row, under SQL's NULL rules (null is NULL). */
public interface Expression {
    Object evaluate(RowContext ctx) throws Exception;
}
