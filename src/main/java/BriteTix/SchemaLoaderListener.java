package BriteTix;

/**
 * A job of the REST schema run on one table: a query (execute), a listing (load) or a write (initialize). Each
 * class takes the entry its job needs; the others do nothing.
 */
public interface SchemaLoaderListener {
    default void execute(Session session, SourceTable table, ConnectionProvider provider) throws DataException {
    }

    default void load(Session session, SourceTable table, LoadContext context) throws DataException {
    }

    default void load(Session session, SourceTable table, LoaderContext context) throws DataException {
    }

    default void initialize(Session session, SourceTable table, TableContext context) throws DataException {
    }
}
