package BriteTix;

/** Makes the rows the request builders fill. */
public class SinkFactory {
    public SinkFactory(Connection context, String tableName) {
    }

    public static Row create() {
        return new Row();
    }
}
