package BriteTix;

/** The select-list item an expression operator is built for. */
interface ExpressionItem {
}
