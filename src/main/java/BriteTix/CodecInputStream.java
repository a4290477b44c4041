package BriteTix;

import java.io.IOException;
import java.io.InputStream;

/** Input of a codec: reads fill the buffer unless the data ends first. */
public class CodecInputStream {

    private final InputStream in;

    public CodecInputStream(InputStream in) {
        this.in = in;
    }

    /** Reads up to len bytes, fewer only at the end of the data; -1 once it has ended. */
    public int read(byte[] b, int off, int len) {
        try {
            int n = in.readNBytes(b, off, len);
            return n == 0 && len > 0 ? -1 : n;
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }
}
