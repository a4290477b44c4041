package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Reads the body of a response into records: mappings name, by path, which value of the response goes to which
 * column. The records are kept as they are read and handed to the listener on close, once the handler knows what
 * the response says about paging. The XML and JSON forms extend it.
 * Made with a Connection it reads a REST (JSON) response instead: each object at the root path is one record, its
 * members flattened to dotted names (array elements numbered "#1", "#2"...), handed to the RecordVisitor2.
 */
public class ResponseReader {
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

    /** For the REST schema: records read from a JSON response go to the connection's current values. */
    public ResponseReader(Connection connection) {
        this.query = null;
        this.connection = connection;
    }

    /** Reads one response body; the records go to the listener as they are read. */
    public void read(String body) throws ServiceException {
        JsonParser.Node root = parseJson(body);
        try {
            for (JsonParser.Node item : records(root, rootPath)) {
                connection.beginRecord();
                flatten(item, "", "", connection.current());
                for (String path : mappings.keySet()) {
                    JsonParser.Node node = find(item, relative(path, rootPath));
                    if (node != null) {
                        connection.current().set(mappings.get(path), valueOf(node));
                    }
                }
                deliver();
            }
        } catch (ServiceException e) {
            throw e;
        } catch (DataException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, e.getMessage(), e);
        } finally {
            connection.endRecords();
        }
    }

    // ---------------------------------------------------------------- the REST form

    protected Connection connection;
    protected RecordVisitor2 visitor;

    public void setListener(RecordVisitor2 visitor) {
        this.visitor = visitor;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = normalize(rootPath);
    }

    /** The record being handed on. */
    public UpdateSink getRecord() {
        return connection.current();
    }

    /** Hands the record read to the visitor. */
    protected void deliver() throws DataException {
        visitor.handleRow(connection);
    }

    protected static JsonParser.Node parseJson(String body) throws ServiceException {
        JsonParser parser = new JsonParser();
        parser.setBuildDom(true);
        try {
            parser.input(StringUtil.isEmpty(body) ? "{}" : body);
        } catch (CodecException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The service's response could not be read: " + e.getMessage(), e);
        }
        return parser.getDom();
    }

    /** The records at a path ("json/a/b"): the elements of an array there, or the object there. */
    protected static java.util.List<JsonParser.Node> records(JsonParser.Node root, String path) {
        java.util.List<JsonParser.Node> items = new ArrayList<>();
        JsonParser.Node node = find(root, relative(path, "json"));
        if (node != null && node.getType() == JsonParser.Node.ARRAY) {
            items.addAll(node.getChildren());
        } else if (node != null && node.getType() == JsonParser.Node.OBJECT) {
            items.add(node);
        }
        return items;
    }

    /** A normalized path without the leading root path: "json/a/b" under "json/a" is "b". */
    protected static String relative(String path, String root) {
        String p = normalize(path);
        String r = normalize(root);
        if (p.equals(r)) {
            return "";
        }
        return p.startsWith(r + "/") ? p.substring(r.length() + 1) : p;
    }

    /** The member at a relative path, names matched without regard to case, or null. */
    protected static JsonParser.Node find(JsonParser.Node node, String path) {
        if (path.isEmpty()) {
            return node;
        }
        for (String segment : path.split("/")) {
            JsonParser.Node next = null;
            for (JsonParser.Node child : node.getChildren()) {
                if (child.getName() != null && child.getName().equalsIgnoreCase(segment)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    /** A scalar's text (null for the literal null), or the JSON text of an object or array. */
    protected static String valueOf(JsonParser.Node node) {
        if (node.getType() == JsonParser.Node.OBJECT || node.getType() == JsonParser.Node.ARRAY) {
            return node.getJson();
        }
        return node.getType() == JsonParser.Node.LITERAL && "null".equals(node.getValue()) ? null : node.getValue();
    }

    /** Sets each member as prefix + name (nested objects dotted, array elements suffixed "#n"); containers also whole. */
    protected static void flatten(JsonParser.Node node, String prefix, String suffix, UpdateSink into) {
        for (JsonParser.Node member : node.getChildren()) {
            String name = prefix + member.getName();
            if (member.getType() == JsonParser.Node.OBJECT) {
                flatten(member, name + ".", suffix, into);
                into.set(name + suffix, valueOf(member));
            } else if (member.getType() == JsonParser.Node.ARRAY) {
                int i = 1;
                for (JsonParser.Node item : member.getChildren()) {
                    if (item.getType() == JsonParser.Node.OBJECT) {
                        flatten(item, name + ".", suffix + "#" + i, into);
                    } else {
                        into.set(name + suffix + "#" + i, valueOf(item));
                    }
                    i++;
                }
                into.set(name + suffix, valueOf(member));
            } else {
                into.set(name + suffix, valueOf(member));
            }
        }
    }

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
