package BriteTix;

import java.util.Hashtable;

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

    /**
     * Sends the request's body and reads the answer's records at the root path with these path-to-column mappings
     * (every value of a record when partial), handing each to this handler's fetchNext.
     */
    protected void sendAndRead(Hashtable<String, String> mappings, String rootPath, boolean partial) throws ServiceException {
        xmlParser = new XmlResponseParser(query);
        xmlParser.setListener((RecordHandler) this);
        xmlParser.setMappings(mappings, rootPath, partial);
        try {
            request.setBody(query.getProperty("data"));
            request.send("post");
        } finally {
            request.release();
            xmlParser.close();
        }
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

    /** Whether a column identifies the object's records: RECORDNO, or the object's own id column (VENDORID of VENDOR). */
    public static boolean isKeyField(String objectName, String columnName) {
        return StringUtil.equalsIgnoreCase(columnName, "RECORDNO") || StringUtil.equalsIgnoreCase(columnName, objectName + "ID");
    }

    /** The element that holds the line items of a header object (ARINVOICEITEMS of arinvoice). */
    public static String toXmlName(String tableName, boolean useLegacy) {
        String entry = EntryNameMapping.getEntryName(tableName, !useLegacy);
        return StringUtil.isEmpty(entry) ? "" : entry + "S";
    }

    /** The element that holds the subtotals of a document object, or "" for other objects. */
    public static String toAliasName(String tableName) {
        return IntacctRequestBuilder.isDocumentTable(tableName) ? "SUBTOTALS" : "";
    }

    /** Whether the object's records are found by a key (RECORDNO or its own id column). */
    public static boolean isKeyedObject(String objectName) {
        return !StringUtil.isEmpty(objectName) && !TableNameUtil.isInternal(objectName);
    }

    /** Whether the object is one whose key lookups are left to the general planning: the read-only tables. */
    public static boolean isExcludedObject(String objectName) {
        return StringUtil.contains(IntacctRequestBuilder.readOnlyTables, objectName, true);
    }

    public static boolean isKeyColumn(String objectName, String columnName) {
        return isKeyField(objectName, columnName);
    }
}
