package BriteTix;

/** Gives the columns of a query for the key set on it. */
interface ColumnProvider {
    ColumnDef[] getColumns();

    boolean isEnabled() throws Exception;

    void getBoundParams(Object[] params);

    void setKey(String key) throws Exception;
}
