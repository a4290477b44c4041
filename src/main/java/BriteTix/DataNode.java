package BriteTix;

/**
 * A part of a result that is filled in steps (a page, a row bucket, a row source), or the row a {@link ValueSource} is
 * evaluated for ({@link RowContext}), which is whole.
 */
public interface DataNode {
    /** Whether all of its rows are in. */
    boolean isComplete();
}
