package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** The columns of one or more tables, in order; names match without regard to case. */
public class FieldMap {
    private final List<ColumnDef> columns = new ArrayList<>();
    private final List<TableDef> tables = new ArrayList<>();

    public void add(ColumnDef... columns) {
        for (ColumnDef column : columns) {
            column.setIndex(this.columns.size());
            this.columns.add(column);
        }
    }

    public ColumnDef[] getColumns() {
        return columns.toArray(new ColumnDef[0]);
    }

    /** The column of that name, or an error naming it. */
    public ColumnDef getColumn(String name) throws DataException {
        ColumnDef column = find(name);
        if (column == null) {
            throw ErrorFactory.create(0, ErrorCategory.METADATA, "Unknown column {0}.", name);
        }
        return column;
    }

    /** The column of that name, or null. */
    public ColumnDef find(String name) {
        for (ColumnDef column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    public boolean containsName(String name) {
        return find(name) != null;
    }

    public ColumnDef getItemByName(String name) throws DataException {
        return getColumn(name);
    }

    /** Whether a column goes by the name or by the alias. */
    public boolean containsColumn(String name, String alias) {
        return find(name) != null || find(alias) != null;
    }

    /** Adds a table's columns. */
    public void addTable(TableDef table) {
        tables.add(table);
        add(table.getColumns().getColumns());
    }

    /** The description of the index-th table added, or "" when there is none. */
    public String getDescription(int index) throws DataException {
        return index < tables.size() ? tables.get(index).getDescription() : "";
    }

    public ColumnDef getColumn(int index) {
        return columns.get(index);
    }

    public boolean isColumn(String name) {
        return find(name) != null;
    }

    public boolean hasColumn(String name) {
        return isColumn(name);
    }

    public int size() {
        return columns.size();
    }

    public int getColumnCount() {
        return size();
    }

    public String getName(int index) {
        return columns.get(index).getName();
    }

    public String getColumnName(int index) {
        return getName(index);
    }

    public boolean isKey(int index) {
        return columns.get(index).isKey();
    }

    public String getAttr(int index, String name) {
        return columns.get(index).getAttribute(name);
    }

    public ColumnDef get(int index) {
        return getColumn(index);
    }

    public ColumnDef getAt(int index) {
        return getColumn(index);
    }

    public String getNameAt(int index) {
        return getName(index);
    }

    public int count() {
        return size();
    }

    public ColumnDef getField(String name) throws DataException {
        return getColumn(name);
    }

    public ColumnDef getByName(String name) {
        return find(name);
    }

    public ColumnDef lookup(String name) {
        return find(name);
    }
}
