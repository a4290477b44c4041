package BriteTix;

import java.nio.charset.StandardCharsets;

/** Text to bytes and back, one byte per character (ISO-8859-1), so binary values pass unchanged. */
class ByteStrings {
    static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
