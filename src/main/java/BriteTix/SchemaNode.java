/*
 * Tree node that carries a two-dimensional string table and a ResultSink alongside its children.
 */
package BriteTix;

import java.util.Iterator;

class SchemaNode extends BaseNode {
    private String[][] values;
    private ResultSink schema;

    public SchemaNode(String[][] values, ResultSink schema) {
        super(1);
        this.values = values;
        this.schema = schema;
    }

    @Override
    public Object clone() {
        // The copy shares the same values array and schema object. Each child is cloned separately
        // before copyFrom is applied with this node.
        SchemaNode copy = new SchemaNode(this.values, this.schema);
        Iterator children = this.getChildren().iterator();

        while(children.hasNext()) {
            ChildNode child = (ChildNode)children.next();
            copy.addChild((ChildNode)child.clone());
        }

        copy.copyFrom((ParentNode)this);
        return copy;
    }

    public ResultSink getSchema() {
        return this.schema;
    }

    public String[][] getValues() {
        return this.values;
    }
}
