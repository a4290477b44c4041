package BriteTix;

/** The parts of an error to be raised: category, code and message (see ExceptionHelper). */
public class ErrorBuilder {
    private ErrorCategory category = ErrorCategory.CORE;
    private int code;
    private String message;

    public ErrorBuilder(String message) {
        this.message = message;
    }

    public ErrorBuilder(ErrorCategory category, String message) {
        this(category, 0, message);
    }

    public ErrorBuilder(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    public ServiceException toException(Throwable cause) {
        return new ServiceException(category, code, message, cause);
    }

    /** Fluent form: withX, setX and x are the same steps. */
    public static class Builder {
        private final ErrorBuilder error = new ErrorBuilder("");

        public Builder withMessage(String message) {
            error.message = message;
            return this;
        }

        public Builder withCategory(ErrorCategory category) {
            error.category = category;
            return this;
        }

        public Builder withCode(int code) {
            error.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            return withMessage(message);
        }

        public Builder setCategory(ErrorCategory category) {
            return withCategory(category);
        }

        public Builder setCode(int code) {
            return withCode(code);
        }

        public Builder message(String message) {
            return withMessage(message);
        }

        public Builder category(ErrorCategory category) {
            return withCategory(category);
        }

        public Builder code(int code) {
            return withCode(code);
        }

        public ErrorBuilder build() {
            return error;
        }
    }
}
