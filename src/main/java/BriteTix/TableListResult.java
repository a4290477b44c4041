package BriteTix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler of the object list (inspect of object "*"): one row per object with tablename (the type's typename
 * attribute).
 */
public class TableListResult extends FieldNameUtil implements RecordHandler {
    private static final String TYPE = "response/operation/result/data/type";
    private int index;

    @Override
    public void initialize(QueryRequest aQry) throws ServiceException {
        query = aQry;
        reset();
        index = 0;
        Hashtable<String, String> mappings = new Hashtable<>();
        mappings.put(TYPE + "@typename", "tablename");
        sendAndRead(mappings, TYPE, false);
        complete();
    }

    @Override
    public void fetchNext(QueryRequest aQry) throws ServiceException {
        // the attribute values come in document order, one per type element
        Vector<String> names = xmlParser.getAttributes().get("tablename");
        aQry.getOutput().set("tablename", names.get(index++));
        aQry.pushRecord();
    }
}
