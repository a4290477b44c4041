package BriteTix;

/** Puts a function body into the gateway's request envelope (control and login from the connection's settings). */
class RequestFormatter {
    private final Session settings;

    RequestFormatter(Session settings) {
        this.settings = settings;
    }

    String format(UpdateSink params, String body) throws DataException {
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(new Connection((ConnectionSettings) settings, null));
        return StringUtil.format(builder.buildRequest("EXEC"), new String[] { body });
    }
}
