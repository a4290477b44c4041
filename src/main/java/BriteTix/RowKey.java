package BriteTix;

/** The key of a row in a row-set folder. */
public interface RowKey {
}
