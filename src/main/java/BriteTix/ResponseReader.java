package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Reads the body of a response into records: mappings name, by path, which value of the response goes to which
 * column. The records are kept as they are read and handed to the listener on close, once the handler knows what
 * the response says about paging. The XML and JSON forms extend it.
 */
public abstract class ResponseReader {
    protected final QueryRequest query;
    protected RecordHandler listener;
    protected Hashtable<String, String> mappings = new Hashtable<>();
    protected String rootPath = "";
    protected boolean partial;
    protected Hashtable<String, String> listNodes = new Hashtable<>();
    protected Hashtable<String, String> nestedNodes = new Hashtable<>();
    protected final Hashtable<String, Vector<String>> attributes = new Hashtable<>();
    protected final ArrayList<UpdateSink> records = new ArrayList<>();
    private final ArrayList<UpdateSink> pending = new ArrayList<>();
    private boolean enabled;
    private String format;

    protected ResponseReader(QueryRequest query) {
        this.query = query;
        query.setReader(this);
    }

    /** Reads one response body; the records go to the listener as they are read. */
    public abstract void read(String body) throws ServiceException;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setListener(RecordHandler listener) {
        this.listener = listener;
    }

    /** The path-to-column map, the path of the records and whether every value of a record is kept. */
    public void setMappings(Hashtable<String, String> mappings, String rootPath, boolean partial) {
        this.mappings = new Hashtable<>();
        for (String path : mappings.keySet()) {
            this.mappings.put(normalize(path), mappings.get(path));
        }
        this.rootPath = normalize(rootPath);
        this.partial = partial;
    }

    /** Paths whose repeated values are joined, comma-separated, into one column. */
    public void setListNodes(Hashtable<String, String> nodes) {
        listNodes = normalized(nodes);
    }

    /** Paths whose whole content goes into one column. */
    public void setNestedNodes(Hashtable<String, String> nodes) {
        nestedNodes = normalized(nodes);
    }

    public Hashtable<String, Vector<String>> getAttributes() {
        return attributes;
    }

    public ArrayList<UpdateSink> getRecords() {
        return records;
    }

    public int getRecordCount() {
        return records.size();
    }

    /** Hands each record read and not yet handed on to the listener, in the request's output row. */
    public void close() throws ServiceException {
        query.setReader(null);
        while (!pending.isEmpty()) {
            UpdateSink record = pending.remove(0);
            query.getOutput().clear();
            RowWriter.write(record, query.getOutput());
            if (listener != null) {
                listener.fetchNext(query);
            }
        }
    }

    /** Keeps the record filled in the output row, and empties the row for the next one. */
    protected void emit() {
        UpdateSink record = new UpdateSink();
        RowWriter.write(query.getOutput(), record);
        records.add(record);
        pending.add(record);
        query.getOutput().clear();
    }

    protected void addAttribute(String column, String value) {
        attributes.computeIfAbsent(column, k -> new Vector<>()).add(value);
    }

    private static Hashtable<String, String> normalized(Hashtable<String, String> nodes) {
        Hashtable<String, String> result = new Hashtable<>();
        for (String path : nodes.keySet()) {
            result.put(normalize(path), nodes.get(path));
        }
        return result;
    }

    /** A path without leading and trailing slashes, lower-cased, so paths compare without regard to case. */
    protected static String normalize(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
