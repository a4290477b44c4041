package BriteTix;

/** A node of the query tree whose select list is asked for in batches of a size. */
public class BaseNode extends ParentNode {
    private final int batchSize;

    public BaseNode(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
