package BriteTix;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryptor on javax.crypto. Mode 1 is CBC; padding 1 is none, 2 is PKCS#7. AES has the one
 * 128-bit block, so the block size asks for nothing more.
 */
class BlockEncryptor implements CipherEngine {

    private final Cipher cipher;

    BlockEncryptor(byte[] aIv, byte[] aKey, int mode, int padding, int blockSize) throws CipherException {
        this(transformation(mode, padding), aIv, aKey, Cipher.ENCRYPT_MODE);
    }

    protected BlockEncryptor(String transformation, byte[] aIv, byte[] aKey, int opMode) throws CipherException {
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(opMode, new SecretKeySpec(aKey, "AES"), new IvParameterSpec(aIv));
        } catch (GeneralSecurityException e) {
            throw new CipherException(e);
        }
    }

    static String transformation(int mode, int padding) throws CipherException {
        if (mode != 1) {
            throw new CipherException("Unsupported cipher mode " + mode + ".");
        }
        switch (padding) {
            case 1:
                return "AES/CBC/NoPadding";
            case 2:
                return "AES/CBC/PKCS5Padding";
            default:
                throw new CipherException("Unsupported padding mode " + padding + ".");
        }
    }

    @Override
    public int update(byte[] in, int inOff, int len, byte[] out, int outOff) throws CipherException {
        try {
            return cipher.update(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new CipherException(e);
        }
    }

    @Override
    public byte[] doFinal(byte[] in, int inOff, int len) throws CipherException {
        try {
            return cipher.doFinal(in, inOff, len);
        } catch (GeneralSecurityException e) {
            throw new CipherException(e);
        }
    }
}
