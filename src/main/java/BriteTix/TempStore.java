package BriteTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection's temporary tables: the rows a write statement hands to the bulk request builders, and the rows an
 * INSERT into a table named X#TEMP keeps (no request), by name.
 */
public class TempStore {
    private final Map<String, ResultCursor.Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Replaces the table of that name with these columns and rows (each row's values in column order). */
    public synchronized void put(String name, String[] columnNames, List<String[]> rows) {
        tables.put(name, new ResultCursor.Table(columnNames, new ArrayList<>(rows)));
    }

    /** Adds an INSERT's rows (values in the order of the columns it names) to the table, made or widened with those columns. */
    public synchronized void add(String name, List<String> columnNames, List<String[]> rows) {
        ResultCursor.Table table = tables.getOrDefault(name, new ResultCursor.Table(new String[0], List.of()));
        List<String> names = new ArrayList<>(Arrays.asList(table.columnNames));
        for (String column : columnNames) {
            if (!StringUtil.contains(names.toArray(new String[0]), column, true)) {
                names.add(column);
            }
        }
        ResultCursor.Table widened = new ResultCursor.Table(names.toArray(new String[0]), new ArrayList<>());
        for (String[] row : table.rows) {
            widened.rows.add(Arrays.copyOf(row, names.size()));
        }
        ResultCursor cursor = new ResultCursor(widened);
        for (String[] row : rows) {
            String[] values = new String[names.size()];
            for (int i = 0; i < row.length; i++) {
                values[cursor.indexOf(columnNames.get(i))] = row[i];
            }
            widened.rows.add(values);
        }
        tables.put(name, widened);
    }

    /** A SELECT from a temporary table: the statement done by the driver on the table's rows, each column text. */
    public StatementResult select(ConnectionSettings settings, ChildNode statement) throws DataException {
        ResultCursor cursor = open(statement.getTableName());
        FieldMap columns = new FieldMap();
        for (String name : cursor.columnNames()) {
            columns.add(new ColumnDef(name, statement.getTableName()));
        }
        List<Row> rows = new ArrayList<>();
        while (cursor.next()) {
            Row row = new Row();
            for (int i = 0; i < cursor.columnNames().length; i++) {
                row.set(cursor.columnNames()[i], cursor.get(i));
            }
            rows.add(row);
        }
        return LocalQuery.over(settings, statement, columns, false).finish(rows);
    }

    /** A cursor over the table of that name, before its first row. */
    public synchronized ResultCursor open(String name) throws DataException {
        ResultCursor.Table table = tables.get(name);
        if (table == null) {
            throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "No temporary table {0}.", name);
        }
        return new ResultCursor(table);
    }

    /** A cursor over the temporary table a sink names. */
    public ResultCursor execute(ResultSink table) throws DataException {
        return open(table.getTableName());
    }
}
