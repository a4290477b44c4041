package BriteTix;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The column names in use per table; a reference pointed at another column releases its old one. */
final class ColumnRegistry {
    private static final Map<ResultSink, Set<String>> COLUMNS = new ConcurrentHashMap<>();

    private ColumnRegistry() {
    }

    static void release(String name, ResultSink table) {
        Set<String> names = table == null ? null : COLUMNS.get(table);
        if (names != null && name != null) {
            names.remove(name);
        }
    }
}
