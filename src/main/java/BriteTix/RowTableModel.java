package BriteTix;

import javax.swing.table.AbstractTableModel;

/**
 * The property editor's table: one row per group of the driver's connection properties (by category) and one per
 * property of an expanded group; column 0 the group name or the property's label, column 1 its value, editable.
 * It is filled from the driver's property table with the values of the given connection settings.
 */
public class RowTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = {"Property", "Value"};
    private final ParameterTreeModel tree = new ParameterTreeModel();

    public RowTableModel(Session settings) {
        String[] table = SageIntacctConnectionProperties2.INSTANCE.getMetadata();
        for (int i = 0; i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            String value = settings.get(table[i]);
            tree.addParameter(table[i + 7].isEmpty() ? "Other" : table[i + 7], table[i + 1], table[i], table[i + 2],
                    value == null ? "" : value, table[i + 3], !"true".equalsIgnoreCase(table[i + 8]),
                    "PASSWORD".equals(table[i + 9]), true);
        }
    }

    /** The group or parameter shown in the row (see ParameterTreeModel.getNodeAt). */
    public Object getRowAt(int row) {
        return tree.getNodeAt(row);
    }

    /** Collapses an expanded group or expands a collapsed one; other rows are left as they are. */
    public void toggleGroup(int row) {
        Object node = tree.getNodeAt(row);
        if (node instanceof ParameterTreeModel.Group) {
            tree.setGroupCollapsed(row, !((ParameterTreeModel.Group) node).collapsed);
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        int rows = 0;
        Object root = tree.getRoot();
        for (int g = 0; g < tree.getChildCount(root); g++) {
            ParameterTreeModel.Group group = (ParameterTreeModel.Group) tree.getChild(root, g);
            rows += 1 + (group.collapsed ? 0 : group.parameters.size());
        }
        return rows;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return column == 0 ? String.valueOf(tree.getNodeAt(row)) : tree.getValueAt(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object node = tree.getNodeAt(row);
        return column == 1 && node instanceof ParameterTreeModel.Parameter && ((ParameterTreeModel.Parameter) node).editable;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tree.setValueAt(row, value);
        fireTableCellUpdated(row, column);
    }
}
