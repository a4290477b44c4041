/*
 * A Swing TreeModel over a fixed three-level tree: one root, groups of parameters under it, and
 * parameters as leaves. addParameter files each parameter under the group whose name matches
 * case-insensitively, appending a new group when none does. Apart from the TreeModel methods, a
 * flat row numbering walks the groups in order, counting each group and, unless it is collapsed,
 * each of its parameters; findRow, getNodeAt, getValueAt, setValueAt and setGroupCollapsed all use
 * that numbering. Listeners are kept in an EventListenerList, but none of the methods here notify
 * them.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ParameterTreeModel implements TreeModel {
    private Root              root;
    private EventListenerList listeners;

    public ParameterTreeModel() {
        root = new Root();
        listeners = new EventListenerList();
    }

    public void addParameter(String groupKey, String label, String key, String type, Object value, Object defaultValue, boolean hidden, boolean masked, boolean editable) {
        Group group = null;
        // The scan does not stop at the first match, so the last matching group wins; addParameter
        // itself only adds a group when none matches, so it never creates such duplicates.
        for (Group g : root.groups) {
            if (groupKey.equalsIgnoreCase(g.name)) {
                group = g;
            }
        }
        if (group == null) { group = new Group(groupKey); root.groups.add(group); }

        group.parameters.add(new Parameter(label, key, type, value, defaultValue, hidden, masked, editable));
    }

    @Override public Object getRoot() { return root; }
    @Override public Object getChild(Object parent, int index) {
        if (parent instanceof Root) return ((Root)parent).groups.get(index);
        if (parent instanceof Group) return ((Group)parent).parameters.get(index);
        return null;
    }
    @Override public int getChildCount(Object parent) {
        if (parent instanceof Root) return ((Root)parent).groups.size();
        if (parent instanceof Group) return ((Group)parent).parameters.size();
        return 0;
    }
    @Override public boolean isLeaf(Object node) { return node instanceof Parameter; }
    @Override public void valueForPathChanged(TreePath path, Object newValue) {}
    @Override public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof Root) return ((Root)parent).groups.indexOf(child);
        if (parent instanceof Group) return ((Group)parent).parameters.indexOf(child);
        return -1;
    }
    @Override public void addTreeModelListener(TreeModelListener l) { listeners.add(TreeModelListener.class, l); }
    @Override public void removeTreeModelListener(TreeModelListener l) { listeners.remove(TreeModelListener.class, l); }

    /**
     * Example: expanded group A with parameters p1 and p2, followed by group B, gives rows A=0,
     * p1=1, p2=2 and B=3; if A is collapsed, B becomes row 1. The scan runs to the end, so when a
     * key matches several rows the last one is returned. The result is -1 when nothing matches.
     */
    public int findRow(String key) {
        int rowIndex = -1;
        int result = -1;
        for (Group g : root.groups) {
            rowIndex++;
            if (StringUtil.equalsIgnoreCase(g.name, key)) result = rowIndex;
            if (!g.collapsed) {
                for (Parameter p : g.parameters) {
                    rowIndex++;
                    if (StringUtil.equalsIgnoreCase(p.key, key)) result = rowIndex;
                }
            }
        }
        return result;
    }

    public Object getValueAt(int rowIndex) {
        Object node = getNodeAt(rowIndex);
        if (node instanceof Parameter) {
            Parameter p = (Parameter) node;
            Object value = p.value;
            // A secret-marked string is unwrapped for display. Masking then replaces it with one
            // asterisk per character of the stored p.value, not of the unwrapped text; for
            // example, a stored "abc" shows as "***".
            if (value instanceof String && SecretCodec.isSecret((String) value)) value = SecretCodec.unwrap((String) value);
            if (p.masked && p.value != null) {
                int len = p.value.toString().length();
                StringBuilder sb = new StringBuilder(len);
                while (len-- > 0) sb.append("*");
                value = sb.toString();
            }
            return value;
        }
        return null;
    }

    public void setValueAt(int rowIndex, Object value) {
        Object node = getNodeAt(rowIndex);
        // A secret string is wrapped before it is compared and stored. The value is replaced only
        // when its text differs case-insensitively from the current value, so a change in letter
        // case alone is ignored. For a Parameter row, both the current value and the new value
        // must be non-null, because toString is called on each.
        if (value instanceof String && SecretCodec.isSecret((String) value)) value = SecretCodec.wrap((String) value);
        if (node instanceof Parameter && !StringUtil.equalsIgnoreCase(((Parameter) node).value.toString(), value.toString())) {
            ((Parameter) node).value = value;
        }
    }

    /**
     * Uses the same walk as findRow. It returns null for a negative index or for an index past the
     * last visible row.
     */
    public Object getNodeAt(int rowIndex) {
        int i = -1;
        for (Group g : root.groups) {
            i++;
            if (i == rowIndex) return g;
            if (!g.collapsed) {
                for (Parameter p : g.parameters) {
                    i++;
                    if (i == rowIndex) return p;
                }
            }
        }
        return null;
    }

    public void setGroupCollapsed(int rowIndex, boolean collapsed) {
        Object node = getNodeAt(rowIndex);
        if (node instanceof Group) ((Group) node).collapsed = collapsed;
    }

    public static class Parameter {
        public final String label;
        public final String key;
        public final String type;
        public final Object defaultValue;
        public final boolean hidden;
        public final boolean masked;
        public final boolean editable;
        /**
         * This is the only mutable field; setValueAt replaces it and getValueAt reads it.
         */
        public Object value;
        public static final String[] BOOLEAN_CHOICES = {"True", "False"};

        public Parameter(String label, String key, String type, Object value, Object defaultValue, boolean hidden, boolean masked, boolean editable) {
            this.label = label;
            this.key = key;
            this.type = type;
            this.value = value;
            this.defaultValue = defaultValue;
            this.hidden = hidden;
            this.masked = masked;
            this.editable = editable;
        }

        public boolean isBooleanType() {
            return StringUtil.equalsIgnoreCase("Boolean", type) || StringUtil.equalsIgnoreCase("bool", type);
        }
        @Override public String toString() { return label; }
    }

    /**
     * The collapsed flag hides a group's parameters from the flat row numbering only. getChild and
     * getChildCount still return them.
     */
    public class Group {
        public final String          name;
        public       List<Parameter> parameters;
        public       boolean         collapsed;

        public Group(String name) {
            this.name = name;
            this.parameters = new ArrayList<>();
            this.collapsed = false;
        }
        @Override public String toString() { return name; }
    }

    class Root {
        public List<Group> groups = new ArrayList<>();
    }
}
