package BriteTix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Secret property values. A user marks a value as secret by writing it as {@code secret:text}; the property editor
 * keeps it wrapped, as {@code secret:enc:} and the text in Base64, so the text does not stand in plain form in the
 * stored value, and unwraps it to {@code secret:text} for display.
 */
public final class SecretCodec {
    private static final String SECRET = "secret:";
    private static final String WRAPPED = SECRET + "enc:";

    private SecretCodec() {}

    /** Whether the value is a secret, wrapped or not. */
    public static boolean isSecret(String value) {
        return value.startsWith(SECRET);
    }

    /** The wrapped form of a secret; a value already wrapped is returned as it is. */
    public static String wrap(String value) {
        if (value.startsWith(WRAPPED)) return value;
        String text = value.substring(SECRET.length());
        return WRAPPED + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The secret as the user wrote it; a value not wrapped is returned as it is. */
    public static String unwrap(String value) {
        if (!value.startsWith(WRAPPED)) return value;
        String text = new String(Base64.getDecoder().decode(value.substring(WRAPPED.length())), StandardCharsets.UTF_8);
        return SECRET + text;
    }
}
