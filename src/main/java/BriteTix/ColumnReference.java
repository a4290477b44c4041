package BriteTix;

/**
 * A reference to a column (the type ResultHandler.accepts takes).
 */
public class ColumnReference {
}
