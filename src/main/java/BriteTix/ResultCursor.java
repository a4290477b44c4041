package BriteTix;

import java.util.List;

/** A forward cursor over a temporary table's rows; values are read by column index. */
public class ResultCursor {
    private final Table table;
    private int row = -1;

    /** The columns and rows of a temporary table. */
    static final class Table {
        final String[] columnNames;
        final List<String[]> rows;

        Table(String[] columnNames, List<String[]> rows) {
            this.columnNames = columnNames;
            this.rows = rows;
        }
    }

    ResultCursor(Table table) {
        this.table = table;
    }

    public String[] columnNames() {
        return table.columnNames.clone();
    }

    public int rowCount() {
        return table.rows.size();
    }

    public boolean next() {
        return ++row < table.rows.size();
    }

    public String get(int column) {
        return table.rows.get(row)[column];
    }

    /** The index of a column, found without regard to case, or -1. */
    public int indexOf(String columnName) {
        for (int i = 0; i < table.columnNames.length; i++) {
            if (table.columnNames[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public void close() throws DataException {
        row = table.rows.size();
    }

    /** The values of the first column of every row (the values of a one-column sub-select). */
    public String[] getValues() {
        String[] values = new String[table.rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = table.rows.get(i)[0];
        }
        return values;
    }

    public void release() throws DataException {
        close();
    }

    public String getValue(int column) {
        return get(column);
    }

    public int findColumn(String columnName) {
        return indexOf(columnName);
    }
}
