package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The property editor's models and renderer, without a display. */
class PropertyEditorTest {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static int rowOf(RowTableModel model, String label) {
        for (int r = 0; r < model.getRowCount(); r++) {
            if (label.equals(model.getValueAt(r, 0))) return r;
        }
        return -1;
    }

    @Test
    void editorOverTheDriversPropertiesGroupsMasksAndKeepsEdits() {
        RowTableModel model = new RowTableModel(new Session(Map.of("password", "hunter2", "User", "me")));
        int group = rowOf(model, "Authentication");
        assertTrue(model.getRowAt(group) instanceof ParameterTreeModel.Group);
        assertFalse(model.isCellEditable(group, 1));

        int password = rowOf(model, "Password");
        assertTrue(password > group);
        assertEquals("*******", model.getValueAt(password, 1));

        int user = rowOf(model, "User");
        assertEquals("me", model.getValueAt(user, 1));
        assertTrue(model.isCellEditable(user, 1));
        model.setValueAt("someone", user, 1);
        assertEquals("someone", model.getValueAt(user, 1));

        int rows = model.getRowCount();
        model.toggleGroup(group);
        assertEquals(-1, rowOf(model, "Password"));
        assertTrue(model.getRowCount() < rows);
        model.toggleGroup(group);
        assertEquals(password, rowOf(model, "Password"));

        JTable table = new JTable(model);
        HighlightCellRenderer renderer = new HighlightCellRenderer(model);
        renderer.getTableCellRendererComponent(table, "Authentication", true, false, group, 0);
        assertEquals(new Color(245, 245, 245), renderer.getBackground());
        renderer.getTableCellRendererComponent(table, "me", false, false, user, 0);
        assertEquals(table.getBackground(), renderer.getBackground());
    }

    @Test
    void treeRowsIndexesAndSecretValues() {
        ParameterTreeModel tree = new ParameterTreeModel();
        tree.addParameter("A", "One", "one", "String", "1", "", false, false, true);
        tree.addParameter("B", "Two", "two", "String", "2", "", false, false, true);
        tree.addParameter("a", "Three", "three", "String", "3", "", false, true, true);
        Object root = tree.getRoot();
        Object b = tree.getChild(root, 1);
        assertEquals(1, tree.getIndexOfChild(root, b));
        assertEquals(1, tree.getIndexOfChild(tree.getChild(root, 0), tree.getChild(tree.getChild(root, 0), 1)));
        assertEquals(-1, tree.getIndexOfChild(b, tree.getChild(root, 0)));
        assertEquals(4, tree.findRow("TWO"));
        tree.setGroupCollapsed(0, true);
        assertEquals(2, tree.findRow("two"));
        assertEquals(-1, tree.findRow("three"));

        tree.setValueAt(2, "secret:pw");
        assertEquals("secret:pw", tree.getValueAt(2));
        assertNotEquals("secret:pw", ((ParameterTreeModel.Parameter) tree.getNodeAt(2)).value);
        assertEquals("secret:pw", SecretCodec.unwrap(SecretCodec.wrap(SecretCodec.wrap("secret:pw"))));
    }
}
