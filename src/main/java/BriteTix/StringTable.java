package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** Rows of a name and a value, in the order added. */
class StringTable {
    private final List<String[]> rows = new ArrayList<>();

    public void add(String name) {
        put(name, "");
    }

    public void put(String name, String value) {
        rows.add(new String[] {name, value});
    }

    public int size() {
        return rows.size();
    }

    public String get(int index) {
        return rows.get(index)[0];
    }

    public String getValue(int index) {
        return rows.get(index)[1];
    }
}
