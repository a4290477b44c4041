package BriteTix;

/** A select item or operand that is a sub-select. */
interface SubqueryField {
}
