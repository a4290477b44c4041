package BriteTix;

import java.util.Hashtable;

/**
 * Handler of a column listing (inspect detail="1", or lookup): one row per field with columnname, datatype,
 * required, readonly, iskey, maxlength, label and other:internalname.
 */
public class ColumnListResult extends FieldNameUtil implements RecordHandler {
    private static final String FIELD = "response/operation/result/data/type/fields/field/";
    private static final String[][] PATHS = {
        {"Name", "columnname"}, {"ID", "id"}, {"dataType", "datatype"}, {"isRequired", "required"},
        {"REQUIRED", "required"}, {"isReadOnly", "readonly"}, {"READONLY", "readonly"}, {"isKey", "iskey"},
        {"maxLength", "maxlength"}, {"DisplayLabel", "label"}, {"LABEL", "label"},
        {"externalDataName", "other:internalname"}};

    @Override
    public void initialize(QueryRequest aQry) throws ServiceException {
        query = aQry;
        reset();
        Hashtable<String, String> mappings = new Hashtable<>();
        for (String[] path : PATHS) {
            mappings.put(FIELD + path[0], path[1]);
        }
        sendAndRead(mappings, FIELD, false);
        complete();
    }

    @Override
    public void fetchNext(QueryRequest aQry) throws ServiceException {
        // lookup names a field by its ID; inspect by its Name (its id is a number)
        if (StringUtil.isEmpty(aQry.getOutput().get("columnname"))) {
            aQry.getOutput().set("columnname", aQry.getOutput().get("id"));
        }
        aQry.pushRecord();
    }
}
