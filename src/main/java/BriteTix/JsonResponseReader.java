package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a REST query or get-by-key response: the records of each row path in turn (ia::meta, then ia::result, or
 * one object), column paths naming values that go to columns (objects and arrays as their JSON); each record
 * goes to processNextPage.
 */
public class JsonResponseReader extends ResponseReader {
    private final List<String> rowPaths = new ArrayList<>();
    private boolean singleObject;

    public JsonResponseReader(Connection connection) {
        super(connection);
    }

    public void setSingleObject(boolean singleObject) {
        this.singleObject = singleObject;
    }

    public void setColumnPaths(Hashtable<String, String> paths) {
        mappings = new Hashtable<>();
        for (String path : paths.keySet()) {
            mappings.put(normalize(path), paths.get(path));
        }
    }

    public void setRowPath(String path) {
        rowPaths.clear();
        rowPaths.add(path);
    }

    public void setRowPaths(List<String> paths) {
        rowPaths.clear();
        rowPaths.addAll(paths);
    }

    @Override
    public void read(String body) throws ServiceException {
        JsonParser.Node root = parseJson(body);
        try {
            for (String rowPath : rowPaths) {
                List<JsonParser.Node> items = new ArrayList<>();
                if (singleObject) {
                    JsonParser.Node one = find(root, relative(rowPath, "json"));
                    if (one != null) {
                        items.add(one);
                    }
                } else {
                    items = records(root, normalize(rowPath));
                }
                for (JsonParser.Node item : items) {
                    connection.beginRecord();
                    flatten(item, "", "", connection.current());
                    for (String path : mappings.keySet()) {
                        String relative = relative(path, rowPath);
                        JsonParser.Node node = relative.equals(normalize(path)) ? null : find(item, relative);
                        if (node != null) {
                            connection.current().set(mappings.get(path), valueOf(node));
                        }
                    }
                    visitor.processNextPage(connection);
                }
            }
        } catch (ServiceException e) {
            throw e;
        } catch (DataException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, e.getMessage(), e);
        } finally {
            connection.endRecords();
        }
    }
}
