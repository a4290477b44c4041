package BriteTix;

/** The row count option under the aggregate reports' name. */
public class MatchParams extends RowCountOption {
    public MatchParams(int limit, boolean enabled, String columnName) {
        super(limit, enabled, columnName);
    }
}
