package BriteTix;

/** The parameters of a request for another table than the statement's: the statement's parameters, login and mode. */
public class TableInfoBuilder {
    private final Connection context;
    private final ConnectionSettings settings;

    public TableInfoBuilder(Connection context, ConnectionSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public Row build() {
        Row params = context.createSink();
        StringUtil.applyParams(context.getParams(), params, false);
        params.set("method", "POST");
        params.set("contenttype", "x-intacct-xml-request");
        RequestDefaults.apply(context, params);
        params.set("uselegacy", StringUtil.toBoolean(settings.get("UseLegacy"), false) + "");
        return params;
    }
}
