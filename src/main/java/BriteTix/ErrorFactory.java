package BriteTix;

/** Creates the errors of the local evaluation (and the other callers) from a category and a message with {n} places. */
public class ErrorFactory {
    public static ServiceException create(ErrorCategory category, String message, Object... args) {
        return ErrorFactory2.create(0, category, message, args);
    }
}
