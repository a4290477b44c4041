package BriteTix;

import java.io.IOException;
import java.io.OutputStream;

/** Output of a codec. */
public class CodecOutputStream {

    private final OutputStream out;

    public CodecOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(byte[] b, int off, int len) {
        try {
            out.write(b, off, len);
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }
}
