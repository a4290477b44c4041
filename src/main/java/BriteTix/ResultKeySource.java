package BriteTix;

/** A handler that names the key of its result. */
public interface ResultKeySource {
    String getResultKey();
}
