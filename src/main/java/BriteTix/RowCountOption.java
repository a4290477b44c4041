package BriteTix;

/** Whether a query counts rows (a "count" grouping), the rows it asks for, and the column the count goes in. */
public class RowCountOption {
    private final int limit;
    private final boolean enabled;
    private final String columnName;

    public RowCountOption(int limit, boolean enabled, String columnName) {
        this.limit = limit;
        this.enabled = enabled;
        this.columnName = columnName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLimit() {
        return limit;
    }

    public String getColumnName() {
        return columnName;
    }
}
