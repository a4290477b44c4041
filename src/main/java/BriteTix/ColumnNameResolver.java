/*
 * Supplies the column names for a table in a given catalog and schema.
 */
package BriteTix;

public interface ColumnNameResolver {
   String[] resolveNames(Session session, ParentNode parent, String catalog, String schema, String table);
}
