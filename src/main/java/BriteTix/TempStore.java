package BriteTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The connection's temporary tables: the rows a write statement hands to the bulk request builders, by name. */
public class TempStore {
    private final Map<String, ResultCursor.Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Replaces the table of that name with these columns and rows (each row's values in column order). */
    public synchronized void put(String name, String[] columnNames, List<String[]> rows) {
        tables.put(name, new ResultCursor.Table(columnNames, new ArrayList<>(rows)));
    }

    /** A cursor over the table of that name, before its first row. */
    public synchronized ResultCursor open(String name) throws DataException {
        ResultCursor.Table table = tables.get(name);
        if (table == null) {
            throw ErrorFactory2.create(0, ErrorCategory.DATA_SOURCE, "No temporary table {0}.", name);
        }
        return new ResultCursor(table);
    }

    /** A cursor over the temporary table a sink names. */
    public ResultCursor execute(ResultSink table) throws DataException {
        return open(table.getTableName());
    }
}
