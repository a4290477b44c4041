package BriteTix;

import java.io.InputStream;

/**
 * Reads the source as a chunked LZMA stream and gives the decoded bytes.
 */
class DecodingInputStream extends LzmaInputStream {
    DecodingInputStream(InputStream source, int dictSize) {
        super(source, dictSize);
    }
}
