package BriteTix;

import java.util.Hashtable;

/**
 * Handler of a report started on the gateway (readReport of a standard report): one row with the report's
 * ReportID and STATUS, read from data/report.
 */
public class ReportRunRequest extends FieldNameUtil implements RecordHandler {
    @Override
    public void initialize(QueryRequest aQry) throws ServiceException {
        query = aQry;
        reset();
        read(recordPath());
        complete();
    }

    /** Where the records stand in the answer. */
    protected String recordPath() {
        return "response/operation/result/data/report/";
    }

    /** Sends the request and reads every value of each record at the path (REPORTID read as ReportID). */
    protected void read(String path) throws ServiceException {
        Hashtable<String, String> mappings = new Hashtable<>();
        mappings.put(path + "REPORTID", "ReportID");
        sendAndRead(mappings, path, true);
    }

    @Override
    public void fetchNext(QueryRequest aQry) throws ServiceException {
        aQry.pushRecord();
    }
}
