package BriteTix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest on java.security.MessageDigest. Names such as "SHA1", "sha256" or "MD5" are
 * taken without regard to case or the hyphen.
 */
public class DigestEngine {

    private MessageDigest digest;

    public void init(String algorithm) throws CryptoException {
        digest = instance(algorithm);
    }

    /** The length in bytes of the digest the algorithm makes. */
    public static int lengthOf(String algorithm) throws CryptoException {
        return instance(algorithm).getDigestLength();
    }

    private static MessageDigest instance(String algorithm) throws CryptoException {
        try {
            return MessageDigest.getInstance(algorithm.toUpperCase().replaceFirst("^SHA(\\d)", "SHA-$1"));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }

    /** Adds len bytes of in to the digest and, where out is given, copies them there at outOff. */
    public void process(byte[] in, int inOff, int len, byte[] out, int outOff) {
        digest.update(in, inOff, len);
        if (out != null) {
            System.arraycopy(in, inOff, out, outOff, len);
        }
    }

    public void update(byte[] in, int inOff, int len) {
        digest.update(in, inOff, len);
    }

    /** Adds data; last marks the final part before {@link #finish()}. */
    public void update(byte[] data, boolean last) {
        digest.update(data);
    }

    /** Completes the digest and resets it. */
    public byte[] finish() {
        return digest.digest();
    }

    /** The digest of data alone. */
    public byte[] digest(byte[] data) {
        return digest.digest(data);
    }

    public void reset() {
        digest.reset();
    }
}
