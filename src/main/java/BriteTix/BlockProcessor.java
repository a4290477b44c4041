package BriteTix;

/**
 * One encrypt or decrypt operation: update transforms the data given so far, doFinal the rest.
 */
public interface BlockProcessor {

    /** Transforms len bytes of in into out at outOff and returns the number of bytes written. */
    int update(byte[] in, int inOff, int len, byte[] out, int outOff) throws CryptoException;

    /** Transforms the last len bytes of in and returns everything still due. */
    byte[] doFinal(byte[] in, int inOff, int len) throws CryptoException;
}
