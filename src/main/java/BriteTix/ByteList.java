package BriteTix;

import java.util.Arrays;

/**
 * Growable list of bytes. getBuffer gives the backing array itself, so writes into it change the
 * list; it may be longer than size().
 */
public class ByteList {
    private byte[] data = new byte[16];
    private int size;

    public int size() {
        return size;
    }

    public byte[] getBuffer() {
        return data;
    }

    public void add(byte b) {
        ensureCapacity(size + 1);
        data[size++] = b;
    }

    public void addAll(byte[] bytes) {
        ensureCapacity(size + bytes.length);
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    /** A copy of the bytes from index from up to, not including, index to. */
    public byte[] copyRange(int from, int to) {
        if (from < 0 || to > size || from > to)
            throw new IndexOutOfBoundsException("Range " + from + ".." + to + " of " + size);
        return Arrays.copyOfRange(data, from, to);
    }

    public void clear() {
        size = 0;
    }

    private void ensureCapacity(int needed) {
        if (needed > data.length)
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
    }
}
