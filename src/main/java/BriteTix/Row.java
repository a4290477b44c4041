package BriteTix;

/** A row of named values under the name the request builders use; all behaviour is UpdateSink's. */
public class Row extends UpdateSink implements DataRecord {
}
