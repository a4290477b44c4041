package BriteTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The processing context of one statement: the connection's settings (attribute "connection"), the parsed
 * statement ("query"), the statement's parameters and the handlers' attributes (names match without regard to
 * case). It runs the record handlers, which send the requests and push the rows read.
 */
public class Connection {
    private final Map<String, Object> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Row params = new Row();
    private final Row rowSink = new Row();
    private final List<Row> output = new ArrayList<>();
    private RowCallback callback;
    private boolean streaming;
    private Row current;

    public Connection(ConnectionSettings settings, ParsedQuery query) {
        attributes.put("connection", settings);
        attributes.put("query", query);
    }

    public Object getParam(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void setParam(String name, Object value) {
        setAttribute(name, value);
    }

    public Object get(String name) {
        return getParam(name);
    }

    public void put(String name, Object value) {
        setAttribute(name, value);
    }

    public void set(String name, Object value) {
        setAttribute(name, value);
    }

    /** A parameter of the statement, else a setting of the connection. */
    public String getProperty(String name) {
        String value = params.get(name);
        return value != null ? value : ((Session) attributes.get("connection")).get(name);
    }

    public Row getInput() {
        return params;
    }

    /** Adds a column to the row a callback was handed, before finish() emits it. */
    public void setParameter(String name, String value) {
        if (current != null) {
            current.set(name, value);
        }
    }

    /** A parameter of the statement (such as tablename or rows@next). */
    public String getString(String name) {
        return params.get(name);
    }

    public Row getParams() {
        return params;
    }

    /** The row that names what the statement's rows are for. */
    public Row getRowSink() {
        return rowSink;
    }

    /** Emits the row sink's values as a row of the statement's output and empties it. */
    public void flushRow() {
        Row row = new Row();
        RowWriter.write(rowSink, row);
        output.add(row);
        rowSink.clear();
    }

    /** The rows the statement emitted with flushRow. */
    public List<Row> getOutput() {
        return output;
    }

    public Row createSink() {
        return new Row();
    }

    public Row newParameters() {
        return createSink();
    }

    public Row[] fetchRows(RecordHandler handler, UpdateSink parameters) throws DataException {
        return execute(handler, (Row) parameters);
    }

    /** Adds a column to the row a callback was handed (an item list read for it, say). */
    public void addRequest(String name, String value) {
        setParameter(name, value);
    }

    public void putValue(String name, String value) {
        setParameter(name, value);
    }

    /** The row of the answer the callback was handed. */
    public Row getResponse() {
        return current;
    }

    /** Runs a handler on a request with these parameters and gives the rows it pushed. */
    public Row[] execute(RecordHandler handler, Row parameters) throws DataException {
        RowCallback outer = callback;
        boolean outerStreaming = streaming;
        callback = null;
        streaming = false;
        try {
            QueryRequest request = new QueryRequest(this, parameters);
            handler.initialize(request);
            return request.getRows().toArray(new Row[0]);
        } finally {
            callback = outer;
            streaming = outerStreaming;
        }
    }

    /** Runs a handler and hands each row it pushes to the callback, which emits it with finish(). */
    public void execute(RecordHandler handler, Row parameters, RowCallback rowCallback) throws DataException {
        RowCallback outer = callback;
        callback = rowCallback;
        try {
            handler.initialize(new QueryRequest(this, parameters));
        } finally {
            callback = outer;
        }
    }

    public void submit(RecordHandler handler, Row parameters, RowCallback rowCallback) throws DataException {
        execute(handler, parameters, rowCallback);
    }

    public void runQuery(RecordHandler handler, Row parameters, RowCallback rowCallback) throws DataException {
        execute(handler, parameters, rowCallback);
    }

    public void executeQuery(RecordHandler handler, Row parameters, RowCallback rowCallback) throws DataException {
        execute(handler, parameters, rowCallback);
    }

    /** Runs a handler and emits each row it pushes as a row of the statement's output. */
    public void run(RecordHandler handler, Row parameters) throws DataException {
        boolean outer = streaming;
        streaming = true;
        try {
            handler.initialize(new QueryRequest(this, parameters));
        } finally {
            streaming = outer;
        }
    }

    /** Emits the row the callback was handed as a row of the statement's output. */
    public void finish() {
        if (current != null) {
            output.add(current);
            current = null;
        }
    }

    public void submit() {
        finish();
    }

    public void complete() {
        finish();
    }

    /** Where a handler's pushed record goes: to the callback, to the output, or collected for the caller. */
    void push(Row record, List<Row> rows) throws ServiceException {
        if (callback != null) {
            current = record;
            try {
                callback.handle(record);
            } catch (ServiceException e) {
                throw e;
            } catch (DataException e) {
                throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, e.getMessage(), e);
            }
        } else if (streaming) {
            output.add(record);
        } else {
            rows.add(record);
        }
    }
}
