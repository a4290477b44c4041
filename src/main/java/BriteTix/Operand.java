package BriteTix;

/**
 * A term of a statement that can stand on either side of a condition or in a GROUP BY list.
 */
public interface Operand
{
    default boolean isAggregate() {
        return false;
    }

    default boolean isWindowFunction() {
        return false;
    }

    default boolean hasSubQuery() {
        return false;
    }

    default boolean isDistinct() {
        return false;
    }

    default boolean hasParameters() {
        return false;
    }

    default boolean isWildcard() {
        return false;
    }

    default boolean isLiteral() {
        return false;
    }

    default boolean isFunction() {
        return false;
    }

    /** The depth of the query the operand stands in; a plain operand keeps none. */
    default void setLevel(int level) {
    }

    /** The text that tells operands apart. */
    default String getSignature() {
        return toString();
    }
}
