package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON response into records: the records are the objects of the top-level array (or the one object),
 * mapping paths name a member as "/[NAME]" (a nested member as "/[A.B]"); in NESTED mode the list nodes name array
 * members whose values are joined, comma-separated, into one column.
 */
public class JsonResponseParser extends ResponseReader {
    public static final int FLAT = 0;
    public static final int NESTED = 1;
    private int nodeMode = FLAT;

    public JsonResponseParser(QueryRequest query) {
        super(query);
    }

    public void setNodeMode(int nodeMode) {
        this.nodeMode = nodeMode;
    }

    @Override
    public void read(String body) throws ServiceException {
        JsonParser parser = new JsonParser();
        parser.setBuildDom(true);
        try {
            parser.input(body);
        } catch (CodecException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The service's response could not be read: " + e.getMessage(), e);
        }
        JsonParser.Node root = parser.getDom();
        List<JsonParser.Node> items = new ArrayList<>();
        if (root.getType() == JsonParser.Node.ARRAY) {
            items.addAll(root.getChildren());
        } else if (root.getType() == JsonParser.Node.OBJECT) {
            items.add(root);
        }
        for (JsonParser.Node item : items) {
            readMembers(item, "");
            emit();
        }
    }

    private void readMembers(JsonParser.Node object, String prefix) {
        for (JsonParser.Node member : object.getChildren()) {
            String name = prefix + member.getName();
            String list = listNodes.get(normalize(rootPath + "/" + name));
            if (list != null && nodeMode == NESTED) {
                List<String> values = new ArrayList<>();
                for (JsonParser.Node item : member.getChildren()) {
                    values.add(item.getType() == JsonParser.Node.OBJECT && item.getChildren().size() == 1
                        ? item.getChildren().get(0).getValue() : item.getValue());
                }
                query.getOutput().set(list, String.join(",", values));
            } else if (member.getType() == JsonParser.Node.OBJECT) {
                readMembers(member, name + ".");
            } else {
                String column = mappings.get(normalize(rootPath + "/[" + name + "]"));
                if (column == null && partial) {
                    column = name;
                }
                if (column != null) {
                    boolean isNull = member.getType() == JsonParser.Node.LITERAL && "null".equals(member.getValue());
                    query.getOutput().set(column, isNull ? null
                        : member.getType() == JsonParser.Node.ARRAY ? member.getJson() : member.getValue());
                }
            }
        }
    }
}
