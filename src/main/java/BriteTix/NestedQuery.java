package BriteTix;

/** A query nested in another (a sub-select in FROM). */
final class NestedQuery {
    private NestedQuery() {
    }

    /** A column of a nested query, as its outer query sees it. */
    interface Column extends Reference {
    }
}
