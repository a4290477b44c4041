package BriteTix;

/** The parameters every request of a statement carries: the login and request settings of the connection. */
class AuthParamsBuilder {
    private final Connection context;

    AuthParamsBuilder(Connection context, Session settings) {
        this.context = context;
    }

    Row build() {
        Row params = new Row();
        params.set("method", "POST");
        params.set("contenttype", "x-intacct-xml-request");
        RequestDefaults.apply(context, params);
        return params;
    }
}
