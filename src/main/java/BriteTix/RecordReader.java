package BriteTix;

/** A REST reader whose records go to processMetaData. */
public class RecordReader extends ResponseReader {
    public RecordReader(Connection connection) {
        super(connection);
    }

    @Override
    protected void deliver() throws DataException {
        visitor.processMetaData(connection);
    }
}
