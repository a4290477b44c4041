package BriteTix;

/** Creates the driver's errors from a code, a category and a message with {n} placeholders. */
public class ErrorFactory2 {
    public static ServiceException create(int code, ErrorCategory category, String message, Object... args) {
        return new ServiceException(category, code, StringUtil.format(message, args), null);
    }
}
