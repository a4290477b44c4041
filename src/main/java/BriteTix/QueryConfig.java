package BriteTix;

/** What a statement runs with: the engine context of its connection, the statement, its parameters, writer and sink. */
public class QueryConfig {
    private final RequestContext settings;
    private final ParsedQuery statement;
    private final ParameterList parameters;
    private final ResultWriter writer;
    private final ResultSink sink;

    public QueryConfig(RequestContext settings, ParsedQuery statement, ParameterList parameters, ResultWriter writer, ResultSink sink) {
        this.settings = settings;
        this.statement = statement;
        this.parameters = parameters;
        this.writer = writer;
        this.sink = sink;
    }

    public RequestContext getSettings() {
        return settings;
    }

    public ParsedQuery getStatement() {
        return statement;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    public ResultWriter getWriter() {
        return writer;
    }

    public ResultSink getSink() {
        return sink;
    }
}
