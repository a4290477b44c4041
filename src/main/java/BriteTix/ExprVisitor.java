package BriteTix;

/** Visits the expressions of a query plan. */
interface ExprVisitor {
}
