package BriteTix;

/** What a message sent to a MessageListener tells. */
public interface MessageDetails {
}
