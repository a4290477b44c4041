package BriteTix;

/**
 * The condition and value expressions of the syntax tree; every {@link Criteria} is one.
 */
public interface ExpressionBase extends Operand
{
}
