package BriteTix;

import java.nio.charset.StandardCharsets;

/**
 * A mutable text holder. Bytes are kept one per character (ISO-8859-1), so length() counts bytes
 * for byte content.
 */
class TextBuffer
{
    private final StringBuilder text = new StringBuilder();

    public void setText(final String s) {
        this.text.setLength(0);
        if (s != null) {
            this.text.append(s);
        }
    }

    public String getText() {
        return this.text.toString();
    }

    public void setBytes(final byte[] b) {
        this.setText(b == null ? null : new String(b, StandardCharsets.ISO_8859_1));
    }

    public byte[] getBytes() {
        return this.text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public int length() {
        return this.text.length();
    }

    public void clear() {
        this.text.setLength(0);
    }

    // sets the content to the first n characters of s
    public void copyFrom(final String s, final int n) {
        this.setText(s.substring(0, n));
    }

    public void append(final String s) {
        if (s != null) {
            this.text.append(s);
        }
    }

    public void append(final char c) {
        this.text.append(c);
    }

    public void append(final long n) {
        this.text.append(n);
    }

    public void appendChar(final char c) {
        append(c);
    }

    public void appendText(final String s) {
        append(s);
    }

    public void appendInt(final int n) {
        append(n);
    }

    public void replaceAll(final String from, final String to) {
        this.setText(this.text.toString().replace(from, to));
    }

    public void trim() {
        this.setText(this.text.toString().trim());
    }
}
