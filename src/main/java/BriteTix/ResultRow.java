package BriteTix;

/** A row a handler read from the service; a write's result row is marked committed once it is reported. */
public class ResultRow extends Row {
    private boolean committed;

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public boolean isCommitted() {
        return committed;
    }
}
