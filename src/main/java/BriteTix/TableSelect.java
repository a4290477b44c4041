package BriteTix;

/** A query over a parsed statement, as the planner and the local executor receive it; mode 1 reads all rows. */
public class TableSelect {
    private final SourceTable source;
    private final int mode;

    public TableSelect(SourceTable source, int mode) {
        this.source = source;
        this.mode = mode;
    }

    public SourceTable getSource() {
        return source;
    }

    public ChildNode getStatement() {
        return source.getStatement();
    }

    public int getMode() {
        return mode;
    }
}
