package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** The columns of a table, in order; names match without regard to case. */
public class FieldMap {
    private final List<ColumnDef> columns = new ArrayList<>();

    public void add(ColumnDef... columns) {
        for (ColumnDef column : columns) {
            this.columns.add(column);
        }
    }

    public ColumnDef[] getColumns() {
        return columns.toArray(new ColumnDef[0]);
    }

    /** The column of that name, or null. */
    public ColumnDef getColumn(String name) {
        for (ColumnDef column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    public ColumnDef getColumn(int index) {
        return columns.get(index);
    }

    public boolean isColumn(String name) {
        return getColumn(name) != null;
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
}
