package BriteTix;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A paged read (ReadByQueryReport) whose rows a subclass reshapes: getMapping says how the answer is read, update
 * gets each row with its values in record, changes them there, and the base update writes them into the row.
 */
public abstract class ResultMapper extends ReadByQueryReport {
    protected ConnectionSettings settings;
    protected Record record;

    /** One row read: its values by column name (letter case aside). */
    public static class Record {
        private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Record(UpdateSink row) {
            for (String name : row.getNames()) {
                values.put(name, row.get(name));
            }
        }

        public Map<String, String> getValues() {
            return values;
        }

        public void set(String column, String value) {
            values.put(column, value);
        }
    }

    @Override
    public void initialize(Connection c) throws DataException {
        super.initialize(c);
        settings = connection;
    }

    /** How the answer is read; null for the default mapping. */
    public XPathMapping getMapping() throws DataException {
        return null;
    }

    @Override
    public FieldMapping getFieldMapping() throws DataException {
        return getMapping();
    }

    public String getObjectName() {
        return getTableName();
    }

    /** The table's columns by internal name in lower case. */
    public Hashtable getColumnMap() {
        Hashtable<String, String> map = new Hashtable<>();
        for (ColumnDef column : columns.getColumns()) {
            map.put(StringUtil.toLowerCase(column.getAttribute("other:internalname")), column.getName());
        }
        return map;
    }

    @Override
    public void prepareResult(UpdateSink row) throws DataException {
        record = new Record(row);
        update(row);
    }

    /** Writes the record's values into the row. */
    public void update(UpdateSink sink) throws DataException {
        for (Map.Entry<String, String> value : record.getValues().entrySet()) {
            sink.set(value.getKey(), value.getValue());
        }
    }
}
