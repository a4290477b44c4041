package BriteTix;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The decoder's dictionary: a circular buffer of the last dictSize output bytes. Bytes between
 * start and pos are decoded but not yet handed out by flush.
 */
class DictionaryWindow {
    private final byte[] buf;
    private int start = 0;
    private int pos = 0;
    private int full = 0;
    private int limit = 0;
    private int pendingLen = 0;
    private int pendingDist = 0;

    DictionaryWindow(int dictSize, byte[] preset) {
        buf = new byte[dictSize];
        // Only the last dictSize bytes of a preset dictionary fit; they count as already flushed.
        if (preset != null) {
            pos = Math.min(preset.length, dictSize);
            full = pos;
            start = pos;
            System.arraycopy(preset, preset.length - pos, buf, 0, pos);
        }
    }

    void reset() {
        start = 0;
        pos = 0;
        full = 0;
        limit = 0;
        pendingLen = 0;
        // getByte(0) reads the last byte of the buffer before anything is written; it must be 0.
        buf[buf.length - 1] = 0x00;
    }

    /** Allows at most outMax more bytes, and never past the end of the buffer. */
    void setLimit(int outMax) {
        if (buf.length - pos <= outMax)
            limit = buf.length;
        else
            limit = pos + outMax;
    }

    boolean hasSpace() {
        return pos < limit;
    }

    /** True while part of a match is still to be copied after the limit cut it. */
    boolean hasPending() {
        return pendingLen > 0;
    }

    int getPos() {
        return pos;
    }

    /** The byte dist + 1 back from pos; getByte(0) is the last byte written. */
    int getByte(int dist) {
        int offset = pos - dist - 1;
        if (dist >= pos)
            offset += buf.length;
        return buf[offset] & 0xFF;
    }

    void putByte(byte b) {
        buf[pos++] = b;
        if (full < pos)
            full = pos;
    }

    /** Copies len bytes from dist + 1 back; what the limit leaves out stays pending. */
    void repeat(int dist, int len) throws IOException {
        if (dist < 0 || dist >= full)
            throw new CorruptInputException();

        int left = Math.min(limit - pos, len);
        pendingLen = len - left;
        pendingDist = dist;

        int back = pos - dist - 1;
        if (dist >= pos)
            back += buf.length;

        // Byte by byte, so a distance shorter than the length repeats the bytes just written.
        do {
            buf[pos++] = buf[back++];
            if (back == buf.length)
                back = 0;
        } while (--left > 0);

        if (full < pos)
            full = pos;
    }

    void repeatPending() throws IOException {
        if (pendingLen > 0)
            repeat(pendingDist, pendingLen);
    }

    void copyUncompressed(DataInputStream in, int len) throws IOException {
        int copySize = Math.min(buf.length - pos, len);
        in.readFully(buf, pos, copySize);
        pos += copySize;
        if (full < pos)
            full = pos;
    }

    /** Copies the bytes not yet flushed to out and returns their count; pos wraps at the end. */
    int flush(byte[] out, int outOff) {
        int copySize = pos - start;
        if (pos == buf.length)
            pos = 0;
        System.arraycopy(buf, start, out, outOff, copySize);
        start = pos;
        return copySize;
    }
}
