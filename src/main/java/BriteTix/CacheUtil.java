package BriteTix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the caches: keys match without regard to case or surrounding blanks.
 */
final class CacheUtil {
    private CacheUtil() {}

    static String normalizeKey(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /** A synchronized copy of the map that keeps its order. */
    static Map copyMap(Map map) {
        synchronized (map) {
            return Collections.synchronizedMap(new LinkedHashMap(map));
        }
    }
}
