package BriteTix;

/** How a statement returns its rows: all of them, or each distinct row once. */
public enum QueryMode {
    ALL, DISTINCT
}
