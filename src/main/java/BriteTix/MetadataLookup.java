package BriteTix;

/** The columns of a table (by schema, name and alias), or null when it is not known. */
interface MetadataLookup {
    ColumnDef[] lookupFields(String schema, String table, String alias) throws Exception;
}
