package BriteTix;

/** Where a handler's records stand in a response: their path, the table name they are read under, a list tag. */
public class ResponseShape {
    private String path;
    private String tableName;
    private String listTag;
    private boolean partial;

    public String getPath() {
        return path;
    }

    public ResponseShape setPath(String path) {
        this.path = path;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public ResponseShape setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public ResponseShape setRecordPath(String path) {
        return setPath(path);
    }

    public ResponseShape setRecordName(String name) {
        return setTableName(name);
    }

    public String getListTag() {
        return listTag;
    }

    /** Whether the records are read whole: every value, not only the mapped ones. */
    public boolean isPartial() {
        return partial;
    }
}
