package BriteTix;

/** Byte array helpers. */
public class ByteUtil {

    public static byte[] copyOf(byte[] data) {
        return data.clone();
    }
}
