package BriteTix;

/** The columns of the rows an aggregate reads. */
interface Schema {
}
