package BriteTix;

/** Error of the byte-level codecs (records, ciphers, streams, transfers); unchecked, with an optional error code. */
public class CodecException extends RuntimeException {
    private final int code;

    public CodecException(String message) {
        this(0, message);
    }

    public CodecException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodecException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
