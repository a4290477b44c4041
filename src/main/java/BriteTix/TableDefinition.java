/*
 * Holds a table's name, key field, filter, sort order, table type and column map, and is created
 * only through its Builder. The Builder starts with empty strings, type "TABLE" and an empty
 * Hashtable. Its setters return the builder, so calls can be chained, and build copies the current
 * fields into a new definition. The column map is passed by reference, so a built definition
 * shares the map with its builder, and later putColumn calls on that builder change the
 * definition's map.
 */
package BriteTix;

import java.util.Hashtable;

public class TableDefinition {

    private final String       name;
    private final String       keyField;
    private final String       filter;
    private final String       sortOrder;
    private final String       tableType;
    private final Hashtable columnsMap;

    private TableDefinition(final Builder builder) {
        this.name = builder.name;
        this.keyField = builder.keyField;
        this.filter = builder.filter;
        this.sortOrder = builder.sortOrder;
        this.columnsMap = builder.columnsMap;
        this.tableType = builder.tableType;
    }

    public String getName() {
        return this.name;
    }

    public String getKeyField() {
        return this.keyField;
    }

    public String getFilter() {
        return this.filter;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public String getTableType() {
        return this.tableType;
    }

    public Hashtable getColumnsMap() {
        return this.columnsMap;
    }

    public static final class Builder implements Cloneable
    {
        private String                     name;
        private String                     keyField;
        private String                     filter;
        private String                     sortOrder;
        private String                     tableType;
        private Hashtable            columnsMap;


        public Builder() {
            this.name = "";
            this.keyField = "";
            this.filter = "";
            this.sortOrder = "";
            this.tableType = "TABLE";
            this.columnsMap = new Hashtable();
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setKeyField(final String keyField) {
            this.keyField = keyField;
            return this;
        }

        public Builder setFilter(final String filter) {
            this.filter = filter;
            return this;
        }

        public Builder setSortOrder(final String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder setTableType(final String tableType) {
            this.tableType = tableType;
            return this;
        }

        /**
         * A null map is accepted. putColumn then creates a new map and getColumn returns null, but
         * clone throws NullPointerException.
         */
        public Builder setColumnsMap(final Hashtable columnsMap) {
            this.columnsMap = columnsMap;
            return this;
        }

        public Builder putColumn(final String column, final String mappedColumn) {
            if (this.columnsMap == null) {
                this.columnsMap = new Hashtable();
            }
            this.columnsMap.put(column, mappedColumn);
            return this;
        }

        public String getColumn(final String column) {
            if (this.columnsMap != null) {
                return (String)this.columnsMap.get(column);
            }
            return null;
        }


        public TableDefinition build() {
            return new TableDefinition(this);
        }

		/**
		 * The copy receives a shallow clone of the column map. Puts on either builder do not
		 * affect the other, although the keys and values themselves are shared.
		 */
		@Override
		public Object clone() {
			return new Builder()
					.setName(this.name)
					.setKeyField(this.keyField)
					.setFilter(this.filter)
					.setSortOrder(this.sortOrder)
					.setTableType(this.tableType)
					.setColumnsMap((Hashtable)this.columnsMap.clone());
		}
    }
}
