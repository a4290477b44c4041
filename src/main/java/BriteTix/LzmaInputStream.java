/*
 * Decompresses a chunked LZMA stream read from an underlying InputStream. Each chunk begins with a
 * control byte parsed by readChunkHeader, which sets how many uncompressed bytes remain and
 * whether they are stored raw or range-coded. read then pulls those bytes through the shared
 * DictionaryWindow, either copying raw input or letting LzmaDecoder fill it, and flushes them to
 * the caller. The decoder, window and range buffer persist across chunks, so a chunk can rely on
 * properties and dictionary contents set by earlier ones, and any IOException is remembered and
 * rethrown by later calls.
 */
package BriteTix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LzmaInputStream extends InputStream {
    /**
     * Wrapped source; close sets it to null, and read and available check for that to report a
     * closed stream.
     */
    private DataInputStream input;
    private final DictionaryWindow lzWindow;
    private final RangeDecoderBuffer outWindow;
    private LzmaDecoder decoder;
    /**
     * Uncompressed bytes still owed by the current chunk; zero means the next read must parse a
     * new chunk header.
     */
    private int remaining;

    /**
     * True when the current chunk is range-coded and goes through decoder, false when its bytes
     * are stored uncompressed.
     */
    private boolean isRepeat;
    private boolean needDictReset;
    private boolean needProps;
    private boolean endReached;

    private IOException pendingException;

    /**
     * Rejects sizes below 4096 or too large to round, then rounds up to a multiple of 16: 5000
     * becomes (5015 & ~15) = 5008.
     */
    private static int validateDictSize(int dictSize) {
        if (dictSize < 0x1000 || dictSize > Integer.MAX_VALUE - 15)
            throw new IllegalArgumentException("Unsupported dictionary size " + dictSize);
        return (dictSize + 15) & ~15;
    }

    public LzmaInputStream(InputStream inStream, int dictSize) {
        this(inStream, dictSize, null);
    }

    public LzmaInputStream(InputStream inStream, int dictSize, byte[] preset) {
        outWindow = new RangeDecoderBuffer(64 * 1024);
        remaining = 0;
        needDictReset = true;
        needProps = true;
        endReached = false;
        pendingException = null;

        if (inStream == null)
            throw new NullPointerException();
        input = new DataInputStream(inStream);
        lzWindow = new DictionaryWindow(validateDictSize(dictSize), preset);

        // A non-empty preset already fills the dictionary, so the first chunk does not have to
        // demand a dictionary reset.
        if (preset != null && preset.length > 0)
            needDictReset = false;
    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF returns the byte as 0 to 255, so a byte of 0xFF can't be confused with
        // the -1 end marker.
        byte[] buf = new byte[1];
        return (read(buf, 0, 1) == -1) ? -1 : (buf[0] & 0xFF);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // The off + len < 0 test catches int overflow of the sum.
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;
        if (input == null)
            throw new LzmaStreamException("Stream closed");
        if (pendingException != null)
            throw pendingException;
        if (endReached)
            return -1;

        try {
            int size = 0;

            // Loops across chunk boundaries until len is satisfied or the end marker arrives; if
            // the end comes after some bytes, the partial count is returned instead of -1.
            while (len > 0) {
                if (remaining == 0) {
                    readChunkHeader();
                    if (endReached)
                        return (size == 0) ? -1 : size;
                }

                int toCopy = Math.min(remaining, len);
                if (!isRepeat)
                    lzWindow.copyUncompressed(input, toCopy);
                else {
                    lzWindow.setLimit(toCopy);
                    decoder.decode();
                }
                // flush reports how many bytes actually left the window, which may be fewer than
                // toCopy, so all the counters advance by that value.
                toCopy = lzWindow.flush(buf, off);
                off += toCopy;
                len -= toCopy;
                size += toCopy;
                remaining -= toCopy;

                // At a chunk's end the range decoder must have consumed exactly its input and the
                // window must hold nothing unflushed; otherwise the data is corrupt.
                if (remaining == 0) {
                    if (!outWindow.isFinished() || lzWindow.hasPending())
                        throw new CorruptInputException();
                }
            }

            return size;
        } catch (IOException e) {
            // Caching the exception makes every later read or available fail the same way instead
            // of resuming mid-chunk.
            pendingException = e;
            throw e;
        }
    }

    private void readChunkHeader() throws IOException {
        int control = input.readUnsignedByte();

        if (control == 0x00) {
            endReached = true;
            return;
        }

        // Controls from 0xE0 up and 0x01 reset the dictionary and require fresh properties; any
        // other chunk before the first reset is corrupt.
        if (control >= 0xE0 || control == 0x01) {
            needProps = true;
            needDictReset = false;
            lzWindow.reset();
        } else if (needDictReset)
            throw new CorruptInputException();

        if (control >= 0x80) {
            isRepeat = true;
            // Compressed chunks carry a 21-bit uncompressed size minus one: control 0xE1 followed
            // by 0xFFFF gives (1 << 16) + 65535 + 1 = 131072.
            remaining = (control & 0x1F) << 16;
            remaining += input.readUnsignedShort() + 1;
            int compressedSize = input.readUnsignedShort() + 1;

            // From 0xC0 new properties follow; below that the chunk reuses earlier properties,
            // which must exist, and 0xA0 to 0xBF also reset the decoder state.
            if (control >= 0xC0) {
                needProps = false;
                readProperties();
            } else if (needProps)
                throw new CorruptInputException();
            else if (control >= 0xA0)
                decoder.reset();

            // The whole compressed payload is loaded into the range buffer before any decoding of
            // this chunk.
            outWindow.prepareInputBuffer(input, compressedSize);
        } else if (control > 0x02)
            throw new CorruptInputException();
        else {
            isRepeat = false;
            // Stored chunks carry only a 16-bit size minus one.
            remaining = input.readUnsignedShort() + 1;
        }
    }

    /**
     * Splits one byte as props = (pb * 5 + lp) * 9 + lc: 93 yields pb 2, lp 0, lc 3. Bytes above
     * 224 and lc + lp above 4 are rejected before a new LzmaDecoder replaces the old one.
     */
    private void readProperties() throws IOException {
        int props = input.readUnsignedByte();

        if (props > 224)
            throw new CorruptInputException();

        int pb = props / (9 * 5);
        props -= pb * 9 * 5;
        int lp = props / 9;
        int lc = props - lp * 9;

        if (lc + lp > 4)
            throw new CorruptInputException();

        decoder = new LzmaDecoder(lzWindow, outWindow, lc, lp, pb);
    }

    @Override
    public int available() throws IOException {
        if (input == null)
            throw new LzmaStreamException("Stream closed");
        if (pendingException != null)
            throw pendingException;
        // Reports only the uncompressed bytes left in the current chunk, not in the whole stream.
        return remaining;
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            try {
                // The finally clears input even if close throws, so the stream counts as closed
                // either way.
                input.close();
            } finally {
                input = null;
            }
        }
    }
}
