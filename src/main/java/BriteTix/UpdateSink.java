package BriteTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One row of named values (a record, a request's parameters, a handler's output), in the order they were set.
 * Names match without regard to case.
 */
public class UpdateSink {
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private String columns = "*";

    public String get(String name) {
        return values.get(key(name));
    }

    public void set(String name, String value) {
        String key = key(name);
        names.putIfAbsent(key, name);
        values.put(key, value);
    }

    public void put(String name, String value) {
        set(name, value);
    }

    public String getValue(String name) {
        return get(name);
    }

    public void setValue(String name, String value) {
        set(name, value);
    }

    public boolean has(String name) {
        return values.containsKey(key(name));
    }

    public void remove(String name) {
        values.remove(key(name));
        names.remove(key(name));
    }

    /** The values by name, as first set. */
    public Map<String, String> getFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            fields.put(names.get(e.getKey()), e.getValue());
        }
        return fields;
    }

    public String[] getNames() {
        return names.values().toArray(new String[0]);
    }

    /** The names that match a pattern in which * stands for any text. */
    public String[] findPaths(String pattern) {
        Pattern p = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        List<String> found = new ArrayList<>();
        for (String name : names.values()) {
            if (p.matcher(name).matches()) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    /** Names the columns this row gives (comma-separated, "*" for every value set); the values stay. */
    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getColumns() {
        return columns;
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
        names.clear();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getFields().toString();
    }
}
