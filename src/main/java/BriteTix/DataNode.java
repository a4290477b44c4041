package BriteTix;

/** The row a {@link ValueSource} is evaluated for ({@link RowContext}). */
public interface DataNode {
}
