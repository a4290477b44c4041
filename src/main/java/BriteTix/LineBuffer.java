package BriteTix;

import java.util.Arrays;

/** The received text of the line not yet ended, where a prompt is looked for. */
class LineBuffer {
    private byte[] content = new byte[0];

    void append(byte[] data) {
        byte[] joined = Arrays.copyOf(content, content.length + data.length);
        System.arraycopy(data, 0, joined, content.length, data.length);
        content = joined;
    }

    byte[] getContent() {
        return content;
    }

    /** Drops the lines that the data last appended has ended, up to its last line feed. */
    void discard(byte[] data) {
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] == '\n') {
                content = Arrays.copyOfRange(content, content.length - (data.length - i - 1), content.length);
                return;
            }
        }
    }

    static boolean endsWith(byte[] content, byte[] suffix) {
        return suffix.length <= content.length
            && Arrays.equals(content, content.length - suffix.length, content.length, suffix, 0, suffix.length);
    }
}
