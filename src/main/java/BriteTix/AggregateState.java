package BriteTix;

/** What an aggregate has gathered: a node per group, to which each value of the field read is added. */
abstract class AggregateState {
    protected final AggregateFunction aggregator;
    protected final Field field;
    protected final ColumnList columns;

    protected AggregateState(AggregateFunction aggregator, Field field, ColumnList columns) {
        this.aggregator = aggregator;
        this.field = field;
        this.columns = columns;
    }

    /** The aggregate the state is kept for. */
    protected AggregateFunction getContext() {
        return aggregator;
    }

    /** A new node of a group at the depth (size) of the schema. */
    protected AggregateNode createNode(RowSchema schema, int size, boolean add) {
        return new AggregateNode();
    }

    /** Adds the value to the node; gives the node's value. */
    protected abstract Value accumulate(AggregateNode node, Value value) throws Exception;
}
