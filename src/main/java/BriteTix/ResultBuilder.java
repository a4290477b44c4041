package BriteTix;

/** Builds the pushdown planner's result for a query ({@link StatementRunner#plan}). */
public class ResultBuilder {
    private final BuilderContext context;

    public ResultBuilder(BuilderContext context) {
        this.context = context;
    }

    public QueryResult build(QueryNode query) throws Exception {
        return StatementRunner.plan((ConnectionSettings) context, query.getModel().getStatement());
    }
}
