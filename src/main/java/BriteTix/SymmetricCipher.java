package BriteTix;

/**
 * A symmetric algorithm: its legal key and block sizes, mode, padding, key and IV, and the
 * encryptors and decryptors it makes. Sizes are in bits. Modes: 1 CBC, 7 stream. Paddings: 1 none,
 * 2 PKCS#7.
 */
public abstract class SymmetricCipher {

    protected KeySizeRange[] legalKeySizes;
    protected KeySizeRange[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int ivSize;
    protected int cipherMode;
    protected int paddingMode;
    protected int provider;
    protected byte[] keyValue;
    protected byte[] ivValue;

    /** Makes a random key of keySize bits. */
    public abstract void initKey() throws CryptoException;

    /** Makes a random IV. */
    public abstract void initIv() throws CryptoException;

    public abstract CryptoTransform createEncryptor(byte[] aIv, byte[] aKey) throws CryptoException;

    public abstract CryptoTransform createDecryptor(byte[] aIv, byte[] aKey) throws CryptoException;

    /** Takes a copy of the key; a key whose size is not legal is refused. */
    public void setKey(byte[] aKey) throws CipherException {
        int bits = aKey.length * 8;
        for (KeySizeRange range : legalKeySizes) {
            if (range.contains(bits)) {
                keyValue = aKey.clone();
                keySize = bits;
                return;
            }
        }
        throw new CipherException("A key of " + bits + " bits is not a valid size for this algorithm.");
    }

    public void setIv(byte[] aIv) {
        ivValue = aIv.clone();
    }

    /** An encryptor with the key and IV set, or random ones where none is. */
    public CryptoTransform createEncryptor() throws CryptoException {
        prepareKeyAndIv();
        return createEncryptor(ivValue, keyValue);
    }

    /** A decryptor with the key and IV set, or random ones where none is. */
    public CryptoTransform createDecryptor() throws CryptoException {
        prepareKeyAndIv();
        return createDecryptor(ivValue, keyValue);
    }

    private void prepareKeyAndIv() throws CryptoException {
        if (keyValue == null) {
            initKey();
        }
        if (ivValue == null) {
            initIv();
        }
    }
}
