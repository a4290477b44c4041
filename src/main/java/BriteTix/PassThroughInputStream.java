package BriteTix;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the source's bytes unchanged.
 */
class PassThroughInputStream extends FilterInputStream {
    PassThroughInputStream(InputStream source) {
        super(source);
    }
}
