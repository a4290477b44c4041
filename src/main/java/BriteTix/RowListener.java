package BriteTix;

/** A row callback under the name the row cursors use. */
interface RowListener extends RowCallback {
}
