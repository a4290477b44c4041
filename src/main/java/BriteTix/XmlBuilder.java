package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML from paths: "create/VENDOR/NAME" puts a value in that element (made as needed, the first element of
 * each name reused), "a[1]/b" takes the second "a" (0-based), "x@key" sets an attribute of x. Values are escaped
 * unless put raw. Empty elements are written as <x/> only when collapsed.
 */
public class XmlBuilder {
    private final Node root = new Node("");
    private boolean collapsed = true;

    private static final class Node {
        final String name;
        final List<Node> children = new ArrayList<>();
        final List<String[]> attributes = new ArrayList<>();
        String text;

        Node(String name) {
            this.name = name;
        }
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** The XML is written without indentation either way; kept for the writers that ask for none. */
    public void setIndented(boolean indented) {
    }

    /** Puts a value at a path; with escape false the value is written as it is (an XML fragment). */
    public void put(String path, String value, boolean escape) {
        int at = path.indexOf('@');
        Node node = find(at >= 0 ? path.substring(0, at) : path);
        String text = value == null ? "" : escape ? StringUtil.escapeXml(value) : value;
        if (at >= 0) {
            node.attributes.add(new String[] {path.substring(at + 1), StringUtil.escapeXml(value == null ? "" : value)});
        } else {
            node.text = text;
        }
    }

    public void put(String path, String value) {
        put(path, value, true);
    }

    public void setValue(String path, String value, boolean escape) {
        put(path, value, escape);
    }

    public void putValue(String path, String value) {
        put(path, value, true);
    }

    public void clear() {
        root.children.clear();
    }

    public void add(String path, String value, boolean escape) {
        put(path, value, escape);
    }

    private Node find(String path) {
        Node node = root;
        for (String step : path.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            int bracket = step.indexOf('[');
            String name = bracket >= 0 ? step.substring(0, bracket) : step;
            int index = bracket >= 0 ? Integer.parseInt(step.substring(bracket + 1, step.indexOf(']'))) : 0;
            Node match = null;
            int seen = 0;
            for (Node child : node.children) {
                if (child.name.equals(name) && seen++ == index) {
                    match = child;
                    break;
                }
            }
            while (match == null) {
                Node added = new Node(name);
                node.children.add(added);
                match = seen++ == index ? added : null;
            }
            node = match;
        }
        return node;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Node child : root.children) {
            write(child, sb);
        }
        return sb.toString();
    }

    private void write(Node node, StringBuilder sb) {
        sb.append('<').append(node.name);
        for (String[] a : node.attributes) {
            sb.append(' ').append(a[0]).append("=\"").append(a[1]).append('"');
        }
        if (node.children.isEmpty() && StringUtil.isEmpty(node.text) && collapsed) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (node.text != null) {
            sb.append(node.text);
        }
        for (Node child : node.children) {
            write(child, sb);
        }
        sb.append("</").append(node.name).append('>');
    }
}
