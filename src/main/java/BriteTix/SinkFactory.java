package BriteTix;

/** Makes the rows the request builders fill. */
public class SinkFactory {
    public static Row create() {
        return new Row();
    }
}
