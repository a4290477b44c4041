package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The SELECT the driver runs for one table or sub-select of a join: its result columns under the labels the result
 * gives them, and the providers that re-create them for the key (the table's alias) set on the query.
 */
class SubQuery {
    private final String alias;
    private final ColumnDef[] columns;
    private final List<ColumnProvider> providers = new ArrayList<>();

    SubQuery(String alias, ColumnDef[] columns) {
        this.alias = alias;
        this.columns = columns;
    }

    String getAlias() {
        return alias;
    }

    ColumnDef[] getColumns() {
        return columns;
    }

    /** Whether the SELECT gave columns to read. */
    boolean isEnabled() {
        return columns.length > 0;
    }

    void addColumnProvider(ColumnProvider provider) {
        providers.add(provider);
    }

    /** Re-creates the columns of every provider for the key. */
    void setKey(String key) throws Exception {
        for (ColumnProvider provider : providers) {
            provider.setKey(key);
        }
    }
}
