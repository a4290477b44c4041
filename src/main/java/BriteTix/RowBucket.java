package BriteTix;

/** A bucket of rows of a row source. */
public interface RowBucket extends DataNode {
}
