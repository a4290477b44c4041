package BriteTix;

/** Receives the events of a ShellSession. */
public interface ShellListener {
    void onStatus(int code, String text);

    void onError(int errno, String reason);

    void onComplete(int errno, String reason);

    /** Data as it came from the server. */
    void onRawData(byte[] data);

    /** Data after the session layers (ANSI stripping) are done with it. */
    void onData(byte[] data);
}
