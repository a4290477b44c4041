package BriteTix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer; getBytes gives the backing array, valid up to length(). */
class DataBuffer {
    private byte[] data = new byte[16];
    private int length;

    public void append(byte[] bytes) {
        appendBytes(bytes, bytes.length);
    }

    public void appendBytes(byte[] bytes, int count) {
        ensureCapacity(length + count);
        System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    public void appendByte(byte value) {
        ensureCapacity(length + 1);
        data[length++] = value;
    }

    public byte[] getBytes() {
        return data;
    }

    public void setBytes(byte[] bytes, int count) {
        length = 0;
        appendBytes(bytes, count);
    }

    public int length() {
        return length;
    }

    public int getLength() {
        return length;
    }

    public void clear() {
        length = 0;
    }

    /** The bytes as UTF-8 text. */
    public String asString() {
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    public String getString() {
        return asString();
    }

    public boolean startsWith(String prefix) {
        byte[] p = prefix.getBytes(StandardCharsets.UTF_8);
        return p.length <= length && Arrays.equals(data, 0, p.length, p, 0, p.length);
    }

    /** Index of the first occurrence of text, or -1. */
    public int find(String text) {
        return findFrom(text, 0);
    }

    /** Index of the first occurrence of text at or after from, or -1. */
    public int findFrom(String text, int from) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        for (int i = Math.max(from, 0); i + t.length <= length; i++) {
            if (Arrays.equals(data, i, i + t.length, t, 0, t.length)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps only the bytes from start up to, not including, end. */
    public void keepRange(int start, int end) {
        System.arraycopy(data, start, data, 0, end - start);
        length = end - start;
    }

    /** Drops the first count bytes. */
    public void skip(int count) {
        keepRange(count, length);
    }

    /** The text as a decimal number, leading and trailing spaces ignored. */
    public int toInt() {
        return Integer.parseInt(asString().trim());
    }

    private void ensureCapacity(int needed) {
        if (needed > data.length) {
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
        }
    }
}
