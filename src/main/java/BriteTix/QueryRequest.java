package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * One request a handler makes: its parameters (names match without regard to case), the attributes of the
 * statement's context, the output row the response readers fill, and the rows pushed so far. Made over a
 * TableSelect, it is the query a planner decides on.
 */
public class QueryRequest implements QueryNode {
    private final Connection context;
    private final Row parameters;
    private TableSelect command;
    private Row output = new ResultRow();
    private final List<Row> rows = new ArrayList<>();
    private ResponseReader reader;

    public QueryRequest(Connection context, Row parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    /** A planner's request: a query over a parsed statement, made for a connection. */
    public QueryRequest(Session session, TableSelect command) {
        this(new Connection((ConnectionSettings) session, command.getSource()), new Row());
        this.command = command;
    }

    /** The query a planner's request carries. */
    public TableSelect getCommand() {
        return command;
    }

    public SourceTable getModel() {
        return command == null ? null : command.getSource();
    }

    public String getProperty(String name) {
        return parameters.get(name);
    }

    public Object getAttribute(String name) {
        return context.getParam(name);
    }

    public Row getParameters() {
        return parameters;
    }

    public Row getOutput() {
        return output;
    }

    /** Hands the output row on as a record and starts a new one. */
    public void pushRecord() throws ServiceException {
        Row record = output;
        output = new ResultRow();
        context.push(record, rows);
    }

    public List<Row> getRows() {
        return rows;
    }

    public Connection getContext() {
        return context;
    }

    /** The reader that takes the response of this request's transport. */
    void setReader(ResponseReader reader) {
        this.reader = reader;
    }

    ResponseReader getReader() {
        return reader;
    }
}
