package BriteTix;

/** A driver error with its category and code; the driver's errors are created as this type. */
public class ServiceException extends DataException {
    private final ErrorCategory category;
    private final int code;

    public ServiceException(ErrorCategory category, int code, String message, Throwable cause) {
        super(message, cause);
        this.category = category;
        this.code = code;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }
}
