package BriteTix;

import javax.crypto.Cipher;

/** AES in counter mode: a stream engine, the IV being the first counter block. */
class StreamCipher extends BlockEncryptor {

    StreamCipher(byte[] aIv, byte[] aKey, boolean encrypt) throws CipherException {
        super("AES/CTR/NoPadding", aIv, aKey, encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }
}
