package BriteTix;

import java.sql.JDBCType;
import java.util.Hashtable;
import java.util.Map;

/**
 * A column of a REST object as its model describes it: built field by field from the model's attributes (type,
 * format, nullable, readOnly, required...); the label is the field's path in the object ("audit.createdBy").
 */
public class FieldDef extends ColumnDef {
    private FieldDef(Builder b) {
        super(b.name, toSqlType(b.dataType), 0);
        setTableName(b.tableName);
        setLabel(b.label);
        setKey(b.key);
        setReadOnly(b.readOnly);
        setNullable(b.nullable && !b.required);
        for (Map.Entry<String, String> e : b.attributes.entrySet()) {
            setAttribute(e.getKey(), e.getValue());
        }
        setAttribute("required", Boolean.toString(b.required));
    }

    /** The SQL type of a type name (NUMERIC, BOOLEAN, INTEGER, DECIMAL, DATE, TIMESTAMP, VARCHAR). */
    static int toSqlType(String dataType) {
        try {
            return JDBCType.valueOf(StringUtil.defaultIfNull(dataType, "VARCHAR").toUpperCase()).getVendorTypeNumber();
        } catch (IllegalArgumentException e) {
            return JDBCType.VARCHAR.getVendorTypeNumber();
        }
    }

    public static class Builder {
        String tableName;
        String name;
        String label;
        String dataType = "VARCHAR";
        boolean key;
        boolean readOnly;
        boolean required;
        boolean nullable = true;
        final Hashtable<String, String> attributes = new Hashtable<>();

        public Builder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setKey(boolean key) {
            this.key = key;
            return this;
        }

        public Builder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setNullable(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public Builder setAttribute(String name, String value) {
            attributes.put(name, value);
            return this;
        }

        public Builder setAttributes(Hashtable<String, String> attributes) {
            this.attributes.putAll(attributes);
            return this;
        }

        public FieldDef build() {
            return new FieldDef(this);
        }
    }
}
