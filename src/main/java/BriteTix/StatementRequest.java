package BriteTix;

/** A statement handed to the pushdown planner. */
public class StatementRequest {
    private final ChildNode statement;

    public StatementRequest(ChildNode statement) {
        this.statement = statement;
    }

    public ChildNode getStatement() {
        return statement;
    }
}
