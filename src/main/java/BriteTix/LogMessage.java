package BriteTix;

/**
 * A message handed to a Logger.
 */
public interface LogMessage {
}
