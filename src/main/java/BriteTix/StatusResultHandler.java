package BriteTix;

/** Reads the status of a write that answers no data ("result"), by the request's elementmappath# mapping. */
public class StatusResultHandler extends UserFormattingReader {
}
