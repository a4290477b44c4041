package BriteTix;

/** Which kinds of metadata are kept per connection only (not per schema, table or procedure). */
class MetadataOptions {
    boolean noSchema;
    boolean noTable;
    boolean noProcedure;
    boolean noFunction;
    boolean noColumns;
    boolean noParameters;
    boolean noFuncParameters;
    boolean noIndexes;
}
