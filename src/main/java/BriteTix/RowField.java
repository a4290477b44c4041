package BriteTix;

/** A value of a row, or a row of values itself (a row is a field of the row that holds it). */
public interface RowField {
    Object getValue();

    /** Orders this field against another in a context: NULL first, text with or without case as the context says. */
    int compare(RowField other, QueryContext context);
}
