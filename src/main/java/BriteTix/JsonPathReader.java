package BriteTix;

import java.util.Hashtable;

/** Reads the records at the root path of a REST response, the field map naming which paths give which fields; each goes to parseEntry. */
public class JsonPathReader extends ResponseReader {
    public JsonPathReader(Connection connection) {
        super(connection);
    }

    public void setFieldMap(Hashtable<String, String> fields) {
        mappings = new Hashtable<>();
        for (String path : fields.keySet()) {
            mappings.put(normalize(path), fields.get(path));
        }
    }

    @Override
    protected void deliver() throws DataException {
        visitor.parseEntry(connection);
    }
}
