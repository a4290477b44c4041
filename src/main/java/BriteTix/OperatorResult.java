package BriteTix;

/** What an expression operator gives for a row. */
interface OperatorResult {
}
