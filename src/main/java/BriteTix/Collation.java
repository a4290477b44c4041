package BriteTix;

/** The order text is sorted in, one for each direction (QueryContext.getCollation). */
public interface Collation {
}
