/*
 * Copies an existing BaseQuery under the same name and context and adds a label and a boolean flag
 * that are only read back.
 */
package BriteTix;

class TaggedTable extends BaseQuery {

    private String label;
    private boolean flag;
    
    public TaggedTable(BaseQuery table, String label, boolean flag) {
        super(table.getName(), table.getContext());
        // The cast throws ClassCastException when table is not a ParentNode.
        copyFrom((ParentNode)table);
        this.label = label;
        this.flag = flag;
    }
    
    public String getLabel() {
        return label;
    }
    
    public boolean getFlag() {
        return flag;
    }
    
}
