package BriteTix;

/** The data a query splitter works on, besides the statement. */
class QueryData {
}
