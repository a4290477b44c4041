package BriteTix;

/** The columns an aggregate groups by. */
interface ColumnList {
}
