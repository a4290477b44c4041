package BriteTix;

/** Copies a row's values into another. */
public class RowCopier {
    public static void copy(UpdateSink from, UpdateSink to) {
        RowWriter.write(from, to);
    }
}
