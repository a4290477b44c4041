package BriteTix;

/**
 * The part of the driver a log message comes from.
 */
public enum LogCategory {
    Connection
}
