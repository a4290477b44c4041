package BriteTix;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * Provides access to the underlying ListSelectionModel.
 */
public class TreeSelectionAdapter extends DefaultTreeSelectionModel {
    /**
     * Constructs a new instance.
     */
    public TreeSelectionAdapter() {
    }

    /**
     * Returns the underlying selection model.
     */
    public ListSelectionModel getListSelection() {
        // Exposes the protected listSelectionModel of DefaultTreeSelectionModel, which backs the
        // tree selection.
        return this.listSelectionModel;
    }
}
