package BriteTix;

/** Wraps a function body into the gateway's request envelope (control, authentication, one function). */
public class RequestFormatter {
    private final ConnectionSettings settings;

    public RequestFormatter(ConnectionSettings settings) {
        this.settings = settings;
    }

    /** The envelope around the body, with the login taken from the request parameters' connection. */
    public String format(UpdateSink params, String body) throws DataException {
        Connection context = new Connection(settings, null);
        StringUtil.copyParams(params, context.getParams(), true);
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(context);
        return builder.buildRequestEnvelope("BULK", body, "", -1, "", "", "");
    }
}
