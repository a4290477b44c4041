package BriteTix;

/** The rows a read of a row source gives. */
public interface RowCursor {
}
