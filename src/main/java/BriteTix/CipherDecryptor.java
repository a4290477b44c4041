package BriteTix;

/** Decrypting with the {@link CipherEncryptor} key stream is the same XOR as encrypting. */
class CipherDecryptor extends CipherEncryptor {

    CipherDecryptor(byte[] aIv, byte[] aKey, int mode, int padding, long initialValue, int rounds) {
        super(aIv, aKey, mode, padding, initialValue, rounds);
    }
}
