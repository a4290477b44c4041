package BriteTix;

/**
 * What a REST response reader calls for each record it read (the record is the connection's current values): the
 * query reader calls processNextPage, the model reader processMetaData, the object-list reader parseEntry and the
 * write reader handleRow.
 */
public interface RecordVisitor2 {
    default void processNextPage(Connection connection) throws DataException {
    }

    default void processMetaData(Connection connection) throws DataException {
    }

    default void parseEntry(Connection connection) throws DataException {
    }

    default void handleRow(Connection connection) throws DataException {
    }
}
