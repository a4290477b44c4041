package BriteTix;

/** An aggregate of the operator engine: the state it keeps while reading the rows of a source. */
abstract class AggregateFunction {
    protected final Boundary boundary;
    protected final Schema schema;

    protected AggregateFunction(Boundary boundary, Schema schema) {
        this.boundary = boundary;
        this.schema = schema;
    }

    /** The state of the aggregate over the rows of data, for the columns it groups by. */
    protected abstract AggregateState createState(RowSource data, ColumnList columns) throws Exception;
}
