package BriteTix;

/** Listens to a DocumentWriter. */
public interface WriterListener {
}
