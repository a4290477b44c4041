/*
 * A single shared logger that discards everything: level 0, isEnabled false for every level and
 * category, and log, logFormatted and logError do nothing. Callers reach it through getInstance,
 * since the constructor is private.
 */
package BriteTix;

public class NoOpLogger implements Logger {
    private static NoOpLogger INSTANCE = new NoOpLogger();

    private NoOpLogger()
    {
    }

    public static NoOpLogger getInstance()
    {
        return INSTANCE;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isEnabled(int level, LogCategory category) {
        return false;
    }

    @Override
    public void log(int level, LogCategory category, LogMessage message) {
    }

    @Override
    public void logFormatted(int level, LogCategory category, String message, Object... arguments) {
    }

    @Override
    public void logError(int level, LogCategory category, Throwable error) {
    }
}
