package BriteTix;

/** Wraps and translates errors met while reading the service's answers. */
public class Errors {
    public static ServiceException wrap(Throwable e) {
        return new ServiceException(ErrorCategory.DATA_SOURCE, 0, StringUtil.messageOf(e), e);
    }

    /** A service error as the SQL caller sees it: the same message, reported as a data-source error. */
    public static ServiceException translate(ServiceException e) {
        return new ServiceException(ErrorCategory.DATA_SOURCE, e.getCode(), e.getMessage(), e);
    }
}
