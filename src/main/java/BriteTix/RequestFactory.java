package BriteTix;

/** Makes the parameter row of a request: the login parameters of the connection's settings. */
public class RequestFactory extends AuthParamsBuilder {
    public RequestFactory(Connection context, ConnectionSettings settings) {
        super(context, settings);
    }

    public UpdateSink createRow() {
        return build();
    }
}
