package BriteTix;

import java.util.Hashtable;
import java.util.Map;

/** A column (and filter) of a driver-defined table: its name, type, description and attributes ("other:..."). */
public class FilterDefinition {
    private final String table;
    private final String name;
    private final String type;
    private final String description;
    private final Hashtable<String, String> attributes;

    private FilterDefinition(Builder b) {
        table = b.table;
        name = b.name;
        type = b.type;
        description = b.description;
        attributes = b.attributes;
    }

    public String getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    /** The service's data type of the column (text, integer, decimal, date...). */
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static final class Builder {
        private String table;
        private String name;
        private String type = "text";
        private String description;
        private Hashtable<String, String> attributes = new Hashtable<>();

        public Builder table(String table) {
            this.table = table;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder attributes(Hashtable attributes) {
            this.attributes = attributes;
            return this;
        }

        public FilterDefinition build() {
            return new FilterDefinition(this);
        }
    }
}
