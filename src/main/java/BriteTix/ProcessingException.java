package BriteTix;

/** CodecException under the name the value classes throw. */
class ProcessingException extends CodecException {
    public ProcessingException(int code, String message) {
        super(code, message);
    }
}
