package BriteTix;

/**
 * Where the driver's pieces write their log: messages at a verbosity level (1 to 5) in a category.
 */
public interface Logger {
    int getLevel();

    boolean isEnabled(int level, LogCategory category);

    void log(int level, LogCategory category, LogMessage message);

    void logFormatted(int level, LogCategory category, String message, Object... arguments);

    void logError(int level, LogCategory category, Throwable error);

    /** Logs an event of a connection (kind is e.g. "error") at level 1, as "[connectionId] kind: message". */
    default void log(String connectionId, String kind, String message) {
        logFormatted(1, LogCategory.Connection, "[{0}] {1}: {2}", connectionId, kind, message);
    }
}
