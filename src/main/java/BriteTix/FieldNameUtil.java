package BriteTix;

/**
 * Base of the gateway's record handlers: the request being answered, its transport, the response readers and the
 * paging state they share.
 */
public abstract class FieldNameUtil {
    protected QueryRequest query;
    protected HttpTransport request;
    protected XmlResponseParser xmlParser;
    protected JsonResponseParser jsonParser;
    protected boolean jsonMode;
    protected StringBuffer buffer = new StringBuffer();
    protected ServiceException error;
    /** Legacy mode: readByQuery/readMore, paged by result id. */
    protected boolean useQueryApi;
    private RecordHandler handler;
    private boolean completed;

    /** Drops the state of an earlier request and prepares the transport for this one. */
    protected void reset() {
        request = new HttpTransport(query);
        xmlParser = null;
        jsonParser = null;
        jsonMode = false;
        buffer.setLength(0);
        error = null;
        completed = false;
        useQueryApi = StringUtil.toBoolean(query.getProperty("uselegacy"), true);
    }

    protected void setHandler(RecordHandler handler) {
        this.handler = handler;
    }

    protected void closeRequest() {
        request = new HttpTransport(query);
    }

    /** Marks the request answered; a batch handler gets the records read. */
    protected void complete() {
        completed = true;
        ResponseReader reader = jsonMode ? jsonParser : xmlParser;
        if (handler instanceof BatchHandler && reader != null) {
            ((BatchHandler) handler).onRecords(reader.getRecords());
        }
    }

    protected boolean isCompleted() {
        return completed;
    }

    /** Whether a service error is reported in the SQL caller's terms: errors the service itself raised. */
    protected boolean shouldTranslate(ServiceException e) {
        return e.getCategory() == ErrorCategory.DATA_SOURCE;
    }
}
