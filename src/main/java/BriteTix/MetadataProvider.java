package BriteTix;

/** Gives the object that stands for one piece of metadata (a catalog, schema, table, procedure...). */
abstract class MetadataProvider {
    public abstract Object getMetadata(String objectType, String schema, String table, String procedure) throws Exception;

    public abstract Object getEmptyMetadata(String objectType, String schema, String table, String procedure);
}
