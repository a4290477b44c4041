package BriteTix;

import java.util.Base64;

/**
 * Base of the library components, with the helpers they share.
 */
abstract class ComponentBase
{
    public static String encodeBase64(final byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
    
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
}
