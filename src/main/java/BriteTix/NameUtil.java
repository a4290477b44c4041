package BriteTix;

/** Table and column names as the planner compares them: without regard to case. */
final class NameUtil {
    private NameUtil() {
    }

    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
    }
}
