package BriteTix;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table of the catalog (catalog, schema, name, type, description, flagged) and its attributes (such as
 * "other:docparid", "other:docparidtable", "InternalTableName"); attribute names match without regard to case.
 */
public class TableInfo {
    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private String catalog;
    private String schema;
    private String name;
    private String type;
    private String description;
    private boolean flagged;

    public TableInfo() {
    }

    public TableInfo(String catalog, String schema, String name, String type, String description, String internalName,
                     boolean flagged, Map<String, String> values) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        this.flagged = flagged;
        if (values != null) {
            attributes.putAll(values);
        }
        if (internalName != null) {
            attributes.put("InternalTableName", internalName);
        }
    }

    public String get(String name) {
        return attributes.get(name);
    }

    public void put(String name, String value) {
        attributes.put(name, value);
    }

    public String getValue(String name) {
        return get(name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /** A table the listing marks as not to be shown (filtered out with TableInfoList's criteria 1001). */
    public boolean isFlagged() {
        return flagged;
    }

    public String getProperty(String name) {
        return get(name);
    }
}
