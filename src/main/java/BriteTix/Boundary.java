package BriteTix;

/** The bounds of the rows an aggregate reads. */
interface Boundary {
}
