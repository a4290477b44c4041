package BriteTix;

/** A block of statements made in batches of a given size. */
abstract class BaseNode extends CompositeBlock {
    private final int batchSize;

    protected BaseNode(int batchSize) {
        this.batchSize = batchSize;
    }
}
