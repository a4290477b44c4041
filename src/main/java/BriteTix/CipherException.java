package BriteTix;

/** The name the AES classes use for {@link CryptoException}. */
public class CipherException extends CryptoException {

    public CipherException(String message) {
        super(message);
    }

    public CipherException(Throwable cause) {
        super(cause);
    }
}
