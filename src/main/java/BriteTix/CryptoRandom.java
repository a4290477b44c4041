package BriteTix;

import java.security.SecureRandom;

/** Random keys and IVs. */
public class CryptoRandom {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] nextBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
