package BriteTix;

/** The name the AES factory uses for {@link SymmetricCipher}. */
public abstract class BaseCipher extends SymmetricCipher {
}
