package BriteTix;

/** Copies a row's values into another row. */
public class RowWriter {
    public static void write(UpdateSink from, UpdateSink to) {
        for (String name : from.getNames()) {
            to.set(name, from.get(name));
        }
    }
}
