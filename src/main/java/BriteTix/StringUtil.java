package BriteTix;

import java.util.Locale;

/** The driver's string helpers (also reached as Utils). */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Whether text holds part. */
    public static boolean contains(String text, String part) {
        return contains(text, part, false);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    /** The family of the operating system: "Windows", "Mac" or "Unix". */
    public static String osName() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return name.startsWith("windows") ? "Windows" : name.startsWith("mac") ? "Mac" : "Unix";
    }

    /** Whether both are null or equal without regard to case. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whether both are null or equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the text is null or holds only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
