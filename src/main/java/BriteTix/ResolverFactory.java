package BriteTix;

/** The column resolver of a statement: names looked up among the columns of its table. */
final class ResolverFactory {
    private ResolverFactory() {
    }

    static ColumnResolver getResolver(QueryState state) {
        return new ColumnResolver() {
            @Override
            public ColumnDef resolveColumn(SortTerm term) {
                return state.getColumns().find(term.getPosition());
            }

            @Override
            public boolean canResolve(ResultSink table, FilterField field, boolean qualified) {
                return (!qualified || table != null) && state.getColumns().find(field.getName()) != null;
            }
        };
    }
}
