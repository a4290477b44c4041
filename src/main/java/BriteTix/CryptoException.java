package BriteTix;

/** Checked error of the cipher framework: bad key, unknown algorithm, failed transform. */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
