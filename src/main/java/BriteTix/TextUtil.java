package BriteTix;

import java.nio.charset.StandardCharsets;

class TextUtil {
    static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    /** The text without any of the given characters. */
    static String removeChars(String text, char[] chars) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (new String(chars).indexOf(text.charAt(i)) < 0) {
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
