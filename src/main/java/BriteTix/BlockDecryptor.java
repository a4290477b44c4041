package BriteTix;

import javax.crypto.Cipher;

/** AES decryptor on javax.crypto; see {@link BlockEncryptor} for the modes and paddings. */
class BlockDecryptor extends BlockEncryptor {

    BlockDecryptor(byte[] aIv, byte[] aKey, int mode, int padding, int blockSize) throws CipherException {
        super(transformation(mode, padding), aIv, aKey, Cipher.DECRYPT_MODE);
    }
}
