package BriteTix;

/** Unchecked error of a key exchange or value that cannot be processed. */
public class ProcessingException extends CodecException {

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(int code, String message) {
        super(code, message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
