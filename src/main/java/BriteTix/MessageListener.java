package BriteTix;

/** Receives the messages of a statement. */
public interface MessageListener {
    void onMessage(int severity, String title, MessageDetails details);
}
