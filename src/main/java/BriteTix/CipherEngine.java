package BriteTix;

/** The name the AES classes use for {@link CryptoTransform}. */
public interface CipherEngine extends CryptoTransform {
}
