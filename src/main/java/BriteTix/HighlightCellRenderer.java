/*
 * Renders table cells so that group rows of the model get a light grey background and never appear
 * selected, while other rows use the table's own background.
 */
package BriteTix;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HighlightCellRenderer extends DefaultTableCellRenderer {
   private RowTableModel model;

   public HighlightCellRenderer(RowTableModel model) {
      this.model = model;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // group rows get a grey background and are never drawn as selected
      if (this.model.getRowAt(row) instanceof ParameterTreeModel.Group) {
         this.setBackground(new Color(245, 245, 245));
         isSelected = false;
      } else {
         // The renderer component is reused for every cell, so without this reset the grey from a
         // group row would carry over to later cells.
         this.setBackground(table.getBackground());
      }

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }
}
