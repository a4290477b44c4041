package BriteTix;

import java.util.HashSet;
import java.util.Hashtable;

/** Reads which dimensions the company has enabled: the apiObject path of each entry of the dimension list. */
public class DimensionMetaLoader implements RecordVisitor2 {
    private final JsonPathReader reader;
    private final HashSet<String> validDimensions = new HashSet<>();

    public DimensionMetaLoader(Connection connection) throws DataException {
        reader = new JsonPathReader(connection);
        reader.setRootPath("/json/ia::result");
        reader.setListener(this);
        Hashtable<String, String> fields = new Hashtable<>();
        fields.put("/json/ia::result/apiObject/", "apiObject");
        reader.setFieldMap(fields);
    }

    public ResponseReader getReader() {
        return reader;
    }

    @Override
    public void parseEntry(Connection connection) throws DataException {
        String apiObject = connection.getRecord().get("apiObject");
        if (!StringUtil.isEmpty(apiObject)) {
            validDimensions.add(apiObject);
        }
    }

    public HashSet<String> getValidDimensions() {
        return validDimensions;
    }
}
