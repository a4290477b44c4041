package BriteTix;

/**
 * String helpers shared by the driver's classes.
 */
public class StringUtil
{
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
    
    /**
     * Returns s as a JSON string literal, in double quotes with its special characters escaped.
     */
    public static String quote(final String s) {
        final StringBuilder sb = new StringBuilder(s.length() + 2);
        appendQuoted(s, true, sb);
        return sb.toString();
    }
    
    /**
     * Appends s in double quotes; when escape is set, quotes, backslashes and control characters
     * are written as JSON escapes.
     */
    public static void appendQuoted(final String s, final boolean escape, final StringBuilder sb) {
        sb.append('\"');
        if (!escape) {
            sb.append(s);
        }
        else {
            for (int i = 0; i < s.length(); ++i) {
                final char c = s.charAt(i);
                switch (c) {
                    case '\"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int)c));
                        }
                        else {
                            sb.append(c);
                        }
                }
            }
        }
        sb.append('\"');
    }
}
