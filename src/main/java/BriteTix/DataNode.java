package BriteTix;

/** A part of a result that is filled in steps (a page, a row bucket, a row source). */
public interface DataNode {
    /** Whether all of its rows are in. */
    boolean isComplete();
}
