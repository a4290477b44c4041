package BriteTix;

/** Creates the errors of the local evaluation (and the other callers) from a category and a message with {n} places. */
public class ErrorFactory {
    /** An error of the driver from a code, a category and a message with {n} places. */
    public static ServiceException create(int code, ErrorCategory category, String message, Object... args) {
        return new ServiceException(category, code, StringUtil.format(message, args), null);
    }

    public static ServiceException create(ErrorCategory category, String message, Object... args) {
        return create(0, category, message, args);
    }

    /** A category by name, as the function classes give it ("Function"): an error of the SQL. */
    public static ServiceException create(String category, String message, Object... args) {
        return create(ErrorCategory.SQL, message, args);
    }

    public static ServiceException createException(String category, String message, Object... args) {
        return create(category, message, args);
    }

    public static ServiceException createError(String message, Object... args) {
        return create(ErrorCategory.SQL, message, args);
    }

    /** The message in the user's language; the driver has only its own. */
    public static String translate(String message) {
        return message;
    }

    public static String localize(String message) {
        return translate(message);
    }

    public static String formatMessage(String message, Object[] args) {
        return StringUtil.format(translate(message), args);
    }
}
