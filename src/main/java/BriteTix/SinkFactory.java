package BriteTix;

/** Makes the rows the request builders fill. */
public class SinkFactory {
    public SinkFactory() {
    }

    /** A factory for the rows of a table; the rows are the same for every table. */
    public SinkFactory(Connection context, String tableName) {
    }

    public static Row create() {
        return new Row();
    }
}
