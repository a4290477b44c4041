/*
 * Configures a symmetric cipher fixed at a 256-bit key and a 512-bit block and feedback size, plus
 * an initial value and a round count that it hands to each encryptor and decryptor it creates.
 * Random keys and IVs come from CryptoRandom, sized in bytes from the key and block sizes.
 */
package BriteTix;

public class CipherSpec extends SymmetricCipher {

    private long initialValue;
    private int rounds;

    public CipherSpec() {
        this.initialValue = 0;
        this.rounds = 0;
        super.legalKeySizes = new KeySizeRange[]{new KeySizeRange(256, 256, 0)};
        super.legalBlockSizes = new KeySizeRange[]{new KeySizeRange(512, 512, 0)};
        super.blockSize = 512;
        super.feedbackSize = 512;
        super.keySize = 256;
        super.paddingMode = 1;
        return;
    }

    public void setInitialValue(final long initialValue) {
        this.initialValue = initialValue;
    }

    public void setRounds(final int rounds) {
        this.rounds = rounds;
    }

    @Override
    public void setIv(final byte[] aIv) {
        // Clones the IV so later changes by the caller have no effect.
        super.ivValue = aIv.clone();
    }

    @Override
    public void initKey() throws CryptoException {
        // 256 / 8 gives a 32-byte random key.
        this.setKey(CryptoRandom.nextBytes(super.keySize / 8));
    }

    @Override
    public void initIv() throws CryptoException {
        // 512 / 8 gives a 64-byte random IV, one full block.
        this.setIv(CryptoRandom.nextBytes(super.blockSize / 8));
    }

    @Override
    public CryptoTransform createEncryptor(final byte[] array, final byte[] array2) throws CryptoException {
        // The initial value and rounds are passed as primitives at creation, so setter calls made
        // afterwards leave existing transforms unchanged.
        return new CipherEncryptor(array, array2, super.cipherMode, super.paddingMode, this.initialValue, this.rounds);
    }

    @Override
    public CryptoTransform createDecryptor(final byte[] array, final byte[] array2) throws CryptoException {
        return new CipherDecryptor(array, array2, super.cipherMode, super.paddingMode, this.initialValue, this.rounds);
    }
}
