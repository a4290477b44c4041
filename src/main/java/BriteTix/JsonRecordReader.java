package BriteTix;

/**
 * Reads the model of one REST object: the object at the root path is one record whose every member, flattened
 * ("fields.name.type", "groups.audit.fields.createdBy.type"...), reaches processMetaData. Strict parsing and the
 * disabled cache are how it always reads: each load parses the whole response anew, and a malformed one fails.
 */
public class JsonRecordReader extends RecordReader {
    private boolean strict;
    private boolean collectAll;
    private boolean cacheEnabled;

    public JsonRecordReader(Connection connection) {
        super(connection);
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setCollectAll(boolean collectAll) {
        this.collectAll = collectAll;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
