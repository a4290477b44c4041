package BriteTix;

/**
 * Names the columns of a temporary table for a write: keyNames as the table holds them, entryNames as the object's
 * columns name them, and their column definitions (an unknown column as text).
 */
public class RowReader {
    public final String[] keyNames;
    public final String[] entryNames;
    public final ColumnDef[] columns;
    /** The table's columns a bulk write reads its values from (keyNames). */
    public final String[] promotedFields;
    /** The names the rows carry the columns under (the result's column names). */
    public final String[] aliases;

    public RowReader(ResultCursor cursor, ParsedQuery query, ConnectionSettings connection, FieldMap metadata, boolean anyColumn) throws DataException {
        keyNames = cursor.columnNames();
        entryNames = new String[keyNames.length];
        columns = new ColumnDef[keyNames.length];
        for (int i = 0; i < keyNames.length; i++) {
            ColumnDef column = metadata == null ? null : metadata.find(StringUtil.normalizeName(keyNames[i]));
            if (column == null && !anyColumn) {
                throw ErrorFactory.create(0, ErrorCategory.SQL, "Unknown column {0}.", keyNames[i]);
            }
            columns[i] = column != null ? column : new ColumnDef(StringUtil.normalizeName(keyNames[i]), "");
            entryNames[i] = columns[i].getName();
        }
        promotedFields = keyNames;
        aliases = keyNames;
    }

    /** The columns of a statement's result (BulkUpdateTask), each a column of the object. */
    public RowReader(ResultCursor cursor, SourceTable query, FieldMap metadata, Session session) throws DataException {
        this(cursor, query, (ConnectionSettings) session, metadata, false);
    }

    /** The columns of a bulk write's temporary table, each a column of the object. */
    public RowReader(ResultCursor cursor, ParsedQuery query, FieldMap metadata, Connection connection) throws DataException {
        this(cursor, query, (ConnectionSettings) connection.getParam("connection"), metadata, false);
    }
}
