package BriteTix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/** Collects DER output: tagged values with their lengths, and sequences wrapped around what was written. */
class ByteWriter {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Deque<Integer> sequenceStarts = new ArrayDeque<>();

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** Writes tag, DER length and the bytes. */
    public void writeTagged(byte[] bytes, int tag) {
        out.write(tag);
        writeLength(bytes.length);
        write(bytes);
    }

    public void writeInteger(long value, int tag) {
        writeInteger(BigInteger.valueOf(value), tag);
    }

    /** Writes the value as a two's-complement INTEGER in the fewest bytes. */
    public void writeInteger(BigInteger value, int tag) {
        writeTagged(value.toByteArray(), tag);
    }

    /** Writes a UTF8String. */
    public void writeString(String value) {
        writeTagged(value.getBytes(StandardCharsets.UTF_8), 12);
    }

    /** Puts tag and length in front of everything written so far. */
    public void wrapWithTag(int tag) {
        byte[] body = out.toByteArray();
        out.reset();
        writeTagged(body, tag);
    }

    public void startSequence() {
        sequenceStarts.push(out.size());
    }

    /** Wraps what was written since the matching startSequence in a SEQUENCE. */
    public void endSequence() {
        int start = sequenceStarts.pop();
        byte[] all = out.toByteArray();
        out.reset();
        out.write(all, 0, start);
        byte[] body = new byte[all.length - start];
        System.arraycopy(all, start, body, 0, body.length);
        writeTagged(body, 0x30);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeLength(int length) {
        if (length < 0x80) {
            out.write(length);
            return;
        }
        int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
        out.write(0x80 | count);
        for (int i = count - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
        }
    }
}
