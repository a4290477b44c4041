package BriteTix;

/**
 * Handler of the output of a started report (readMore of its reportId): a row per record under the element the
 * "table" parameter names, every value read, STATUS while the report is not done.
 */
public class ReportQueryRequest extends ReportRunRequest {
    @Override
    protected String recordPath() {
        return "response/operation/result/data/" + StringUtil.toLower(query.getProperty("table")) + "/";
    }
}
