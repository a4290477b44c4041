package BriteTix;

/** An index of the rows of a table the query plan reads. */
interface Index {
}
