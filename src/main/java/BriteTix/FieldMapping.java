package BriteTix;

import java.util.Hashtable;

/** How a handler's columns are read: excluded columns, nested and list nodes, original internal names. */
public class FieldMapping {
    private final Hashtable<String, String> nestedNodes = new Hashtable<>();
    private final Hashtable<String, String> listNodes = new Hashtable<>();
    private boolean useOriginalNames;

    public boolean useOriginalNames() {
        return useOriginalNames;
    }

    public boolean isExcluded(String columnName) {
        return false;
    }

    public Hashtable<String, String> getNestedNodes() {
        return nestedNodes;
    }

    public Hashtable<String, String> getListNodes() {
        return listNodes;
    }
}
