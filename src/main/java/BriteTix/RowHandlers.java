package BriteTix;

/** The row-set handlers of a QueryContext. */
final class RowHandlers {
    private RowHandlers() {
    }

    static class KeyComparator extends SortKey.KeyComparator {
        KeyComparator(QueryContext context) {
            super(context);
        }
    }
}
