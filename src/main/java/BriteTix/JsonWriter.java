package BriteTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON document from values put at paths: "/json/a/b" is member b of member a of the root object,
 * "/json/fields[3]" the fourth element of the array fields, "/json[0]/name" a member of the first object of a root
 * array. Written out with JsonWriter2.
 */
public class JsonWriter {
    private Object root;

    public void put(String path, String value, int type) {
        String[] segments = StringUtil.split(StringUtil.stripLeading(path, '/'), "/");
        Object[] holder = { root };
        Object node = holderSlot(holder, segments[0]);
        root = holder[0];
        for (int i = 1; i < segments.length; i++) {
            node = child(node, segments[i]);
        }
        ((Value) node).text = value;
        ((Value) node).type = type;
    }

    /** The root node for the first segment ("json" or "json[0]"), the root made when missing. */
    private Object holderSlot(Object[] holder, String segment) {
        int index = indexOf(segment);
        if (index < 0) {
            if (holder[0] == null) {
                holder[0] = new Value();
            }
            return holder[0];
        }
        if (holder[0] == null) {
            holder[0] = new ArrayList<Object>();
        }
        return element(asList(holder[0]), index);
    }

    private Object child(Object parent, String segment) {
        int index = indexOf(segment);
        String name = index < 0 ? segment : segment.substring(0, segment.lastIndexOf('['));
        Map<String, Object> members = ((Value) parent).members();
        Object node = members.get(name);
        if (index < 0) {
            if (node == null) {
                node = new Value();
                members.put(name, node);
            }
            return node;
        }
        if (node == null) {
            node = new ArrayList<Object>();
            members.put(name, node);
        }
        return element(asList(node), index);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object node) {
        return (List<Object>) node;
    }

    private static Object element(List<Object> list, int index) {
        while (list.size() <= index) {
            list.add(new Value());
        }
        return list.get(index);
    }

    private static int indexOf(String segment) {
        if (!segment.endsWith("]") || segment.lastIndexOf('[') < 0) {
            return -1;
        }
        return Integer.parseInt(segment.substring(segment.lastIndexOf('[') + 1, segment.length() - 1));
    }

    @Override
    public String toString() {
        JsonWriter2 out = new JsonWriter2();
        if (root != null) {
            write(out, root);
        }
        return out.toString();
    }

    private static void write(JsonWriter2 out, Object node) {
        if (node instanceof List) {
            out.startArray();
            for (Object item : asList(node)) {
                out.separate();
                write(out, item);
            }
            out.endArray();
            return;
        }
        Value v = (Value) node;
        if (v.members != null) {
            out.startObject();
            for (Map.Entry<String, Object> e : v.members.entrySet()) {
                out.separate();
                out.addKey(e.getKey());
                write(out, e.getValue());
            }
            out.endObject();
        } else if (v.text == null || (v.type != JsonValueType.STRING && v.text.isEmpty())) {
            out.appendValue("null", false);
        } else {
            out.appendValue(v.text, v.type == JsonValueType.STRING);
        }
    }

    /** A member or element: an object (members) or a value of a type. */
    private static final class Value {
        Map<String, Object> members;
        String text;
        int type;

        Map<String, Object> members() {
            if (members == null) {
                members = new LinkedHashMap<>();
            }
            return members;
        }
    }
}
