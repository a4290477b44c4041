package BriteTix;

/** Error of a stream transfer; a codec error under the name the transfer classes use. */
class TransferException extends CodecException {
    TransferException(int code, String message) {
        super(code, message);
    }

    TransferException(Throwable cause) {
        super(cause);
    }
}
