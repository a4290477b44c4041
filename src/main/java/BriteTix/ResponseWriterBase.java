package BriteTix;

/**
 * Base of the procedures that send a ready request and write the records of its response as the rows of the
 * statement: the context, the transport, the response parser and whether the request completed.
 */
public abstract class ResponseWriterBase {
    protected Connection connection;
    protected boolean enabled;
    protected ResponseParser parser;
    protected HttpTransport transport;
    private boolean completed;

    /** The name of the procedure or operation the writer answers. */
    public abstract String getIdentifier();

    /** Drops the state of an earlier request and opens the transport: for the parser's request once there is one. */
    protected void reset() {
        transport = new HttpTransport(parser != null ? parser.getRequest() : new QueryRequest(connection, connection.getParams()));
        completed = false;
    }

    /** Has each record the parser reads emitted as a row of the processor's statement. */
    protected void register(RequestProcessor processor) {
        parser.setListener(new RecordHandler() {
            @Override
            public void initialize(QueryRequest query) {
                // the writer sends its request itself; the records come through fetchNext
            }

            @Override
            public void fetchNext(QueryRequest query) {
                RowWriter.write(query.getOutput(), connection.getRowSink());
                connection.flushRow();
            }
        });
    }

    protected void cleanup() {
        transport = null;
    }

    protected void complete() {
        completed = true;
    }
}
