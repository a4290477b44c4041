package BriteTix;

/** Makes ciphers and digests by name and sets them up. */
public class CryptoFactory {

    /** "AES128", "AES192" or "AES256": an AES cipher with that key size. */
    public static SymmetricCipher createCipher(String name) throws CryptoException {
        String upper = name.toUpperCase();
        if (upper.matches("AES(128|192|256)")) {
            AesCipherFactory cipher = new AesCipherFactory();
            cipher.keySize = Integer.parseInt(upper.substring(3));
            return cipher;
        }
        throw new CryptoException("Unknown cipher " + name + ".");
    }

    public static DigestEngine createDigest(String name) throws CryptoException {
        DigestEngine digest = new DigestEngine();
        digest.init(name);
        return digest;
    }

    /** Completes the digest and returns it. */
    public static byte[] digest(DigestEngine digest) {
        return digest.finish();
    }

    public static void setMode(SymmetricCipher cipher, int mode) {
        cipher.cipherMode = mode;
    }

    public static void setKey(SymmetricCipher cipher, byte[] key) throws CipherException {
        cipher.setKey(key);
    }

    public static void setIv(SymmetricCipher cipher, byte[] iv) {
        cipher.setIv(iv);
    }

    public static void setProvider(SymmetricCipher cipher, int provider) {
        cipher.provider = provider;
    }
}
