package BriteTix;

/** Turns error descriptions and foreign exceptions into the driver's exceptions. */
public class ExceptionHelper {
    public static ServiceException wrapError(ErrorBuilder error) {
        return error.toException(null);
    }

    public static ServiceException wrap(ErrorBuilder error) {
        return error.toException(null);
    }

    /** The error described, with the exception that caused it. */
    public static ServiceException wrapWithContext(Throwable cause, ErrorBuilder error) {
        return error.toException(cause);
    }

    /** A DataException as it is; anything else wrapped in one with its message. */
    public static DataException toChecked(Throwable e) {
        if (e instanceof DataException) {
            return (DataException) e;
        }
        return new ServiceException(ErrorCategory.CORE, 0, StringUtil.messageOf(e), e);
    }

    /** The error described, with the exception that caused it; a DataException stays as it is. */
    public static DataException toChecked(Throwable e, ErrorBuilder error) {
        return e instanceof DataException ? (DataException) e : error.toException(e);
    }

    public static String getCode(DataException e) {
        return e instanceof ServiceException ? Integer.toString(((ServiceException) e).getCode()) : "0";
    }

    /** Whether an error must stop the statement: anything but an error the driver raised about the SQL itself. */
    public static boolean isFatalError(Exception e) {
        return !(e instanceof ServiceException) || ((ServiceException) e).getCategory() != ErrorCategory.SQL;
    }
}
