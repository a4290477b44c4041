package BriteTix;

/** Makes rows: SinkFactory under the name the REST writes call. */
public class RowFactory extends SinkFactory {
}
