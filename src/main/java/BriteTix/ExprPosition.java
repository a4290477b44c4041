package BriteTix;

/** The sub-query an expression stands in. */
interface ExprPosition {
}
