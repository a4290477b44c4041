package BriteTix;

/**
 * Base of the procedures that send one request made from a template: the statement's context, the transport that
 * sends the request, and whether the request completed and succeeded.
 */
public abstract class BaseTemplateExecutor {
    protected Connection connection;
    protected boolean completed;
    protected HttpTransport requestSender;
    private QueryRequest request;
    private boolean success;

    /** The name of the template the procedure's request is made from. */
    public abstract String getTemplateName();

    /** Prepares the request on the context, with the statement's parameters. */
    protected void initialize() {
        Row params = connection.createSink();
        RowWriter.write(connection.getParams(), params);
        params.set("contenttype", "x-intacct-xml-request");
        request = new QueryRequest(connection, params);
        success = false;
    }

    /** Opens the transport of the prepared request for the executor that sends it. */
    protected void bindTo(Executable executor) {
        requestSender = new HttpTransport(request);
    }

    /** Drops the transport of the request sent. */
    protected void cleanup() {
        requestSender = null;
        completed = true;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }
}
