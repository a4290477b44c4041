package BriteTix;

import java.util.Map;
import java.util.TreeMap;

/** The attributes of a table (such as "other:docparid", "other:docparidtable"); names match without regard to case. */
public class TableInfo {
    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public String get(String name) {
        return attributes.get(name);
    }

    public void put(String name, String value) {
        attributes.put(name, value);
    }

    public String getProperty(String name) {
        return get(name);
    }
}
