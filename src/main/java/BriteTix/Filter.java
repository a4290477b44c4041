package BriteTix;

/** A condition on rows: an expression whose value for a row is whether the row is kept. */
public interface Filter extends Expression {
}
