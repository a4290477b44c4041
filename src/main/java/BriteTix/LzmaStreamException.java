package BriteTix;

import java.io.IOException;

/**
 * Error of an LZMA stream: bad input or a stream used after it was closed.
 */
public class LzmaStreamException extends IOException {
    public LzmaStreamException(String message) {
        super(message);
    }
}
