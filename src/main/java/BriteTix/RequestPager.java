package BriteTix;

/**
 * The parameters of one page of a paged report request: the statement's parameters, the connection's login and
 * request settings, the mode; bind names the table and the rows already read.
 */
public class RequestPager {
    private final Row params;

    public RequestPager(Connection context, ConnectionSettings settings, boolean useLegacy) {
        params = context.createSink();
        StringUtil.applyParams(context.getParams(), params, false);
        params.set("method", "POST");
        params.set("contenttype", "x-intacct-xml-request");
        RequestDefaults.apply(context, params);
        params.set("uselegacy", useLegacy + "");
    }

    public Row getParams() {
        return params;
    }

    /** Names the report's table and the rows read before this page (none on the first: no limit yet). */
    public void bind(AbstractAggregateReport report, int offset) {
        params.set("tablename", report.getTableName());
        params.set("pushedrows", offset + "");
        params.set("limit", "-1");
    }
}
