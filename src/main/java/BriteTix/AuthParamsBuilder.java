package BriteTix;

/** The login parameters of a request (user, company, passwords, sender, session...) from the connection's settings. */
public class AuthParamsBuilder {
    private final Connection context;

    public AuthParamsBuilder(Connection context, ConnectionSettings settings) {
        this.context = new Connection(settings, (ParsedQuery) context.getParam("query"));
    }

    public UpdateSink build() {
        Row params = context.createSink();
        RequestDefaults.apply(context, params);
        return params;
    }
}
