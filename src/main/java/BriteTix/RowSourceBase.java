package BriteTix;

import java.util.List;

/** A named source of rows under a parent node, with the filter its rows are read with and an index of them. */
public abstract class RowSourceBase implements DataNode {
    private final String name;
    private final DataNode parent;
    private FilterField filter;

    protected RowSourceBase(String name, DataNode parent) {
        this.name = name;
        this.parent = parent;
    }

    protected void setFilter(FilterField filter) {
        this.filter = filter;
    }

    /** A new index for the number of rows. */
    protected RowIndex createIndex(int size) {
        return new RowIndex(size);
    }

    protected abstract RowIndex getIndex(int basis, int min);

    /** The rows held. */
    public int getRowCount() {
        return getRows().size();
    }

    public abstract void replaceRow(RowBucket before, RowBucket after);

    public abstract List<RowBucket> getRows();

    public abstract void open(SourceContext context) throws Exception;

    protected abstract RowCursor read(ReadRequest request) throws Exception;

    public abstract RowCursor readReverse(ReadRequest request) throws Exception;
}
