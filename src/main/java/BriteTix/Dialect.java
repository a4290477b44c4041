package BriteTix;

/** How the connection's SQL compares names and text: QueryEngineMode CaseSensitive or CaseInsensitive. */
public class Dialect {
    public final boolean caseSensitive;

    public Dialect(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
