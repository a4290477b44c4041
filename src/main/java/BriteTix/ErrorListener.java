package BriteTix;

/**
 * Told of each error a connection meets.
 */
public interface ErrorListener {
    void onError(Exception ex);
}
