package BriteTix;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A growable byte buffer. */
public class ByteStream extends ByteArrayOutputStream {

    public void append(byte[] data) {
        write(data, 0, data.length);
    }

    /** len bytes from off. */
    public byte[] toByteArray(int off, int len) {
        return Arrays.copyOfRange(buf, off, off + len);
    }
}
