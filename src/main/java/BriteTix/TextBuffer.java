package BriteTix;

import java.nio.charset.StandardCharsets;

/** A mutable text holder; as bytes, each character stands for one byte. */
class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public void append(String value) {
        text.append(value);
    }

    public void append(char value) {
        text.append(value);
    }

    public void append(long value) {
        text.append(value);
    }

    public String getText() {
        return text.toString();
    }

    public byte[] getBytes() {
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public int length() {
        return text.length();
    }

    public void clear() {
        text.setLength(0);
    }
}
