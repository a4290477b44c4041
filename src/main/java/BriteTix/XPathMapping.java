package BriteTix;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

/** A field mapping by answer paths: the columns left out of the default mapping, and the paths read into a column as lists. */
public class XPathMapping extends FieldMapping {
    private final Set<String> excluded = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public void exclude(String column) {
        excluded.add(column);
    }

    /** Reads every element at the path into the column, joined by commas. */
    public void map(String path, String column) {
        getListNodes().put(path, column);
    }

    public Hashtable<String, String> getEntries() {
        return getListNodes();
    }

    @Override
    public boolean isExcluded(String columnName) {
        return excluded.contains(columnName);
    }
}
