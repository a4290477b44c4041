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
    private Row values;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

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

    public void put(String name, Object value) {
        setAttribute(name, value);
    }

    /** Runs a handler and gives the rows it pushed. */
    public UpdateSink[] query(RecordHandler handler, Row parameters) throws DataException {
        return execute(handler, parameters);
    }

    public void setParam(String name, Object value) {
        setAttribute(name, value);
    }

    public Object get(String name) {
        return getParam(name);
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
        setOption(name, value);
    }

    /** A parameter of the statement (such as tablename or rows@next). */
    public String getString(String name) {
        return params.get(name);
    }

    public Row getParams() {
        return params;
    }

    public String getParameter(String name) {
        return getString(name);
    }

    public Object getObject(String name) {
        return getParam(name);
    }

    /** Sets a connection setting; it takes effect with saveProperties. */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** Applies the settings set with setProperty to the connection. */
    public void saveProperties() {
        Session settings = (Session) attributes.get("connection");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            settings.set(property.getKey(), property.getValue());
        }
        properties.clear();
    }

    /** Sets a column of the row being emitted: the row handed to the callback, else a row of its own. */
    public void setOption(String name, String value) {
        if (current != null) {
            current.set(name, value);
        } else {
            if (values == null) {
                values = new Row();
            }
            values.set(name, value);
        }
    }

    public void putValue(String name, String value) {
        setOption(name, value);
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
        return new ResultRow();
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

    public void putAggregate(String name, String value) {
        addRequest(name, value);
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

    public Row[] executeRequest(RecordHandler handler, Row parameters) throws DataException {
        return execute(handler, parameters);
    }

    /** Runs a handler and hands each row it pushes to the callback, which emits it with finish(). */
    public void execute(RecordHandler handler, Row parameters, RowCallback rowCallback) throws DataException {
        RowCallback outer = callback;
        Row outerCurrent = current;
        callback = rowCallback;
        try {
            handler.initialize(new QueryRequest(this, parameters));
        } finally {
            callback = outer;
            current = outerCurrent;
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

    /** Emits the row the callback was handed (else the row set with setOption) as a row of the statement's output. */
    public void finish() {
        if (current != null) {
            output.add(current);
            current = null;
        } else if (values != null) {
            output.add(values);
            values = null;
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

    // ---------------------------------------------------------------- the REST schema's record protocol

    private Row record;

    /** The values of the record a REST reader is handing on, else the statement's parameters (one map). */
    public Row current() {
        return record != null ? record : params;
    }

    public Row getValues() {
        return current();
    }

    public Row getParameters() {
        return current();
    }

    public Row getRecord() {
        return current();
    }

    public void setValue(String name, String value) {
        current().set(name, value);
    }

    /** A REST reader starts a record: the values read go into a fresh row. */
    void beginRecord() {
        record = new Row();
    }

    /** A REST reader is done: current() is the statement's parameters again. */
    void endRecords() {
        record = null;
    }

    public UpdateSink newRow() {
        return new Row();
    }

    /** Emits the current record as a row of the statement's output. */
    public void commitRow() {
        Row row = new Row();
        RowWriter.write(current(), row);
        output.add(row);
    }

    /** Emits the values set in current() as a row of the statement's output; later values go into a fresh row. */
    public void writeRow() {
        commitRow();
        record = new Row();
    }

    /** Where the rows of a bulk write are read from: the connection's temporary tables. */
    public TempStore getGraph() {
        return ((Session) getParam("connection")).getTempStore();
    }
}
