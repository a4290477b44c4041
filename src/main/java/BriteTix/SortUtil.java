package BriteTix;

/** Name comparison of the planner's keys: without case, nulls first. */
final class SortUtil {
    private SortUtil() {
    }

    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
