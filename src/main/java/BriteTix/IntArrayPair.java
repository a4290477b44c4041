package BriteTix;

/** Stores a pair of integer arrays of equal length. */
class IntArrayPair {
    /** primary array. */
    public int[] primary;
    /** secondary array. */
    public int[] secondary;

    /** constructs an array pair of equals length 16. */
    public IntArrayPair() {
        // Both arrays start with 16 zeros.
        primary = new int[16];
        secondary = new int[16];
    }
}
