package BriteTix;

/** The columns of a row (as many as size()). */
interface RowSchema {
    int size();
}
