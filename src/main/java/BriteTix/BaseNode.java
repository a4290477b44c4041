package BriteTix;

/** A block of the query tree (its children are statements) whose select list is asked for in batches of a size. */
public class BaseNode extends CompositeBlock {
    private final int batchSize;

    public BaseNode(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
