package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON document of a component. The writing half builds an object with JsonWriter2; the reading
 * half holds a parsed document and walks it by path: "/json" is the root, a name segment picks an
 * object member, "[n]" the n-th array element (from 1), ".." the parent. A path that does not
 * start with "/" is taken from the current path.
 */
class JsonDocument
{
    private final JsonWriter2 writer = new JsonWriter2();
    private JsonParser.Node root;
    private String currentPath = "/json";
    
    /**
     * The owner is the component the document is made for, and object the JOSE object it holds;
     * the document keeps no state of theirs.
     */
    public JsonDocument(final ComponentBase owner, final ComponentBase object) {
    }
    
    public void beginObject() {
        this.writer.startObject();
    }
    
    /** Kind 2 writes the value as a JSON string; any other kind writes it as JSON text. */
    public void addField(final String name, final String value, final int kind) {
        this.writer.addPairEncoded(name, value, kind == 2);
    }
    
    public void endObject() {
        this.writer.endObject();
    }
    
    public String getJson() {
        return this.writer.toString();
    }
    
    /** Parses json as the document to read; the current path goes back to the root. */
    public void input(final String json) {
        final JsonParser parser = new JsonParser();
        parser.setBuildDom(true);
        parser.input(json);
        this.root = parser.getDom();
        this.currentPath = "/json";
    }
    
    public String getCurrentPath() {
        return this.currentPath;
    }
    
    /** Sets the current path whether or not an element stands there. */
    public void setCurrentPath(final String path) {
        this.currentPath = this.normalize(path);
    }
    
    /** Makes the path current when an element stands there; returns whether one does. */
    public boolean moveTo(final String path) {
        final String target = this.normalize(path);
        if (this.find(target) == null) {
            return false;
        }
        this.currentPath = target;
        return true;
    }
    
    /** The text of a string, a number or literal as written, or the JSON of an object or array. */
    public String getCurrentValue() {
        final JsonParser.Node node = this.find(this.currentPath);
        if (node == null) {
            throw new CodecException("No JSON element at " + this.currentPath);
        }
        return (node.getType() == JsonParser.Node.OBJECT || node.getType() == JsonParser.Node.ARRAY) ? node.getJson() : node.getValue();
    }
    
    // the absolute form of path, with "." and ".." resolved
    private String normalize(final String path) {
        final List<String> segments = new ArrayList<String>();
        final String full = path.startsWith("/") ? path : this.currentPath + "/" + path;
        for (final String segment : full.split("/")) {
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            }
            else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.add(segment);
            }
        }
        return "/" + String.join("/", segments);
    }
    
    private JsonParser.Node find(final String path) {
        final String[] segments = path.substring(1).split("/");
        if (this.root == null || !segments[0].equals("json")) {
            return null;
        }
        JsonParser.Node node = this.root;
        for (int i = 1; i < segments.length && node != null; ++i) {
            final String segment = segments[i];
            if (segment.startsWith("[") && segment.endsWith("]")) {
                final int index;
                try {
                    index = Integer.parseInt(segment.substring(1, segment.length() - 1));
                }
                catch (NumberFormatException e) {
                    return null;
                }
                node = index >= 1 && index <= node.getChildren().size() ? node.getChildren().get(index - 1) : null;
            }
            else {
                node = node.getType() == JsonParser.Node.OBJECT ? node.getChild(segment) : null;
            }
        }
        return node;
    }
}
