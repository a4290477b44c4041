package BriteTix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * base64url (RFC 4648 section 5, no padding) as JOSE uses it. Each call replaces the content of
 * the target buffer. Decoding also takes the standard alphabet and padding.
 */
final class EncodingUtil
{
    private EncodingUtil() {
    }
    
    public static void encodeBytes(final byte[] b, final int offset, final int length, final TextBuffer target) {
        final byte[] part = new byte[length];
        System.arraycopy(b, offset, part, 0, length);
        target.setText(Base64.getUrlEncoder().withoutPadding().encodeToString(part));
    }
    
    public static void encodeText(final String s, final TextBuffer target) {
        final byte[] b = s.getBytes(StandardCharsets.UTF_8);
        encodeBytes(b, 0, b.length, target);
    }
    
    public static void decodeBytes(final String s, final TextBuffer target) {
        target.setBytes(decode(s));
    }
    
    public static void decodeText(final String s, final TextBuffer target) {
        target.setText(new String(decode(s), StandardCharsets.UTF_8));
    }
    
    private static byte[] decode(final String s) {
        String t = s.trim().replace('+', '-').replace('/', '_');
        while (t.endsWith("=")) {
            t = t.substring(0, t.length() - 1);
        }
        try {
            return Base64.getUrlDecoder().decode(t);
        }
        catch (IllegalArgumentException e) {
            throw new CodecException("Invalid base64url text: " + e.getMessage());
        }
    }
}
