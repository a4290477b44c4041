package BriteTix;

/** A {@link BlockProcessor} made by a {@link SymmetricCipher}. */
public interface CryptoTransform extends BlockProcessor {
}
