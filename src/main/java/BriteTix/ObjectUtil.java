package BriteTix;

import java.util.Objects;

final class ObjectUtil {
    private ObjectUtil() {
    }

    /** Whether the object is null or an empty text. */
    static boolean isEmpty(Object o) {
        return o == null || o instanceof String && ((String) o).isEmpty();
    }

    static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
