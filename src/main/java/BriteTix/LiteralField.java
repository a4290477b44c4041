package BriteTix;

/** A select item that is a literal value. */
interface LiteralField {
}
