package BriteTix;

/**
 * Null-safe ordering of values: null comes first, otherwise their natural order.
 */
final class Comparisons {
    private Comparisons() {}

    static <T extends Comparable<T>> int compare(T a, T b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
