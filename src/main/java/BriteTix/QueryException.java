package BriteTix;

/** A driver error under the name the query builders declare; see ServiceException. */
public class QueryException extends ServiceException {
    public QueryException(ErrorCategory category, int code, String message, Throwable cause) {
        super(category, code, message, cause);
    }
}
