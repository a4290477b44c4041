package BriteTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A forward cursor over a temporary table's rows; values are read by column index. */
public class ResultCursor {
    private final Table table;
    private int row = -1;
    /** The rows of a statement the driver ran, read as its result set reads them; null for a temporary table. */
    private JdbcResultSet typed;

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

    /** A cursor over the rows of a statement the driver ran (Session.createStatement). */
    ResultCursor(JdbcConnection connection, StatementResult result) {
        String[] names = new String[result.columns.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = result.columns[i].getName();
        }
        List<String[]> rows = new ArrayList<>();
        for (Row r : result.rows) {
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = r.get(names[i]);
            }
            rows.add(values);
        }
        this.table = new Table(names, rows);
        this.typed = new JdbcResultSet(connection, null, result, 0);
    }

    public String[] columnNames() {
        return table.columnNames.clone();
    }

    public int rowCount() {
        return table.rows.size();
    }

    public boolean next() {
        if (typed != null) {
            try {
                typed.next();
            } catch (SQLException e) {
                // only a closed result set refuses, and this one is never closed
                throw new IllegalStateException(e);
            }
        }
        return ++row < table.rows.size();
    }

    /** The value of a column (by index from 0) as the Java type of its SQL type, as the driver's result set gives it; for a temporary table, its text. */
    public Object getObject(int column) throws SQLException {
        if (typed == null) {
            return get(column);
        }
        return typed.getObject(column + 1);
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
