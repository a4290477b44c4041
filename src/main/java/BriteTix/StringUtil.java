package BriteTix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The driver's string helpers (also reached as Utils). Null-safe: a null string counts as empty. */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static String nvl(String s, String defaultValue) {
        return defaultIfNull(s, defaultValue);
    }

    public static String defaultIfNull(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static String valueOrDefault(String s, String defaultValue) {
        return defaultIfNull(s, defaultValue);
    }

    public static boolean areEqual(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Equal after trimming, without regard to case. */
    public static boolean equalsLoosely(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    /** Whether text holds part. */
    public static boolean contains(String text, String part) {
        return contains(text, part, false);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        return ignoreCase ? toLower(text).contains(toLower(part)) : text.contains(part);
    }

    public static boolean containsIgnoreCase(String text, String part, boolean ignoreCase) {
        return contains(text, part, ignoreCase);
    }

    /** Whether the array holds the value. */
    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        return indexOf(values, value, ignoreCase) >= 0;
    }

    public static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
        return contains(values, value, ignoreCase);
    }

    public static boolean inArray(String[] values, String value, boolean ignoreCase) {
        return contains(values, value, ignoreCase);
    }

    public static boolean containsExact(String[] values, String value) {
        return contains(values, value, false);
    }

    public static boolean listContains(Collection<String> values, String value, boolean ignoreCase) {
        return contains(values.toArray(new String[0]), value, ignoreCase);
    }

    private static int indexOf(String[] values, String value, boolean ignoreCase) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (ignoreCase ? equalsIgnoreCase(values[i], value) : value != null && value.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text != null && suffix != null && text.length() >= suffix.length()
            && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String toLower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String toLowerCase(String s) {
        return toLower(s);
    }

    public static String toUpper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    public static boolean isTrue(String s, boolean defaultValue) {
        return toBoolean(s, defaultValue);
    }

    public static int toInt(String s, int defaultValue) {
        try {
            return isEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static int parseInt(String s) {
        return toInt(s, 0);
    }

    public static int parseInt(String s, int defaultValue) {
        return toInt(s, defaultValue);
    }

    public static String toStr(int value) {
        return Integer.toString(value);
    }

    /** Replaces every occurrence of from with to. */
    public static String replace(String text, String from, String to) {
        return text == null || isEmpty(from) ? text : text.replace(from, to);
    }

    public static String replaceAll(String text, String from, String to) {
        return replace(text, from, to);
    }

    public static String replaceTokens(String text, String from, String to) {
        return replace(text, from, to);
    }

    /** s as a JSON string literal, in double quotes with its special characters escaped. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        appendQuoted(s, true, sb);
        return sb.toString();
    }

    /**
     * Appends s in double quotes; when escape is set, quotes, backslashes and control characters are written as
     * JSON escapes.
     */
    public static void appendQuoted(String s, boolean escape, StringBuilder sb) {
        sb.append('"');
        if (!escape) {
            sb.append(s);
        } else {
            for (int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
        }
        sb.append('"');
    }

    /** Escapes the XML special characters. */
    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escape(String s) {
        return escapeXml(s);
    }

    /**
     * Puts the arguments in the {0}, {1}... placeholders in one pass, so placeholders inside an argument stay as
     * they are.
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder(template.length());
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            int close = c == '{' ? template.indexOf('}', i) : -1;
            if (close > i + 1 && template.substring(i + 1, close).chars().allMatch(Character::isDigit)) {
                int n = Integer.parseInt(template.substring(i + 1, close));
                if (n < args.length) {
                    sb.append(args[n]);
                    i = close;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String format(String template, String[] args) {
        return format(template, (Object[]) args);
    }

    public static String formatOne(String template, String arg) {
        return format(template, new Object[] {arg});
    }

    public static String join(String separator, Collection<String> values) {
        return String.join(separator, values);
    }

    public static String joinValues(String separator, String[] values) {
        return String.join(separator, values);
    }

    /** Sorts the names in place into the order given; names it holds equal keep their order. */
    public static void orderBy(String[] names, java.util.Comparator<String> order) {
        java.util.Arrays.sort(names, order);
    }

    public static String[] keysOf(Map<String, ?> map) {
        return map.keySet().toArray(new String[0]);
    }

    /** Splits at each separator (no regular expression); empty parts are kept. */
    public static String[] split(String text, String separator) {
        return split(text, true, separator);
    }

    public static String[] split(String text, boolean keepEmpty, String separator) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return new String[0];
        }
        int start = 0;
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, start)) {
            parts.add(text.substring(start, at));
            start = at + separator.length();
        }
        parts.add(text.substring(start));
        if (!keepEmpty) {
            parts.removeIf(String::isEmpty);
        }
        return parts.toArray(new String[0]);
    }

    /** The comma-separated values of a list, each trimmed, the empty ones dropped when asked. */
    public static String[] splitValues(String list, boolean dropEmpty) {
        List<String> values = new ArrayList<>();
        for (String value : split(list, ",")) {
            if (!dropEmpty || !value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values.toArray(new String[0]);
    }

    /** The comma-separated names of a list, each trimmed; empty ones dropped when asked. */
    public static String[] split(String list, boolean dropEmpty) {
        return splitValues(list, dropEmpty);
    }

    /** Copies every parameter of source into target; existing values are kept unless overwrite is set. */
    public static void applyParams(Row source, Row target, boolean overwrite) {
        copyParams(source, target, overwrite);
    }

    /** Copies every parameter of source into target; existing values are kept unless overwrite is set. */
    public static void copyParams(UpdateSink source, UpdateSink target, boolean overwrite) {
        for (String name : source.getNames()) {
            if (overwrite || target.get(name) == null) {
                target.set(name, source.get(name));
            }
        }
    }

    /** Whether two texts are the same, letter case aside. */
    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** A field name as the service's keys and filters take it: unquoted, in upper case. */
    public static String normalizeKey(String name) {
        return toUpper(normalizeName(name));
    }

    /** Whether a list holds the name (letter case aside when ignoreCase). */
    public static boolean containsName(String[] names, String name, boolean ignoreCase) {
        for (String n : names) {
            if (ignoreCase ? equalsIgnoreCase(n, name) : n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A name without the quotes or brackets that may enclose it. */
    public static String normalizeName(String name) {
        if (name != null && name.length() > 1) {
            char first = name.charAt(0);
            char last = name.charAt(name.length() - 1);
            if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
                return name.substring(1, name.length() - 1);
            }
        }
        return name;
    }

    /** The text without the characters c at its end. */
    public static String trimEnd(String text, char c) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }

    /** A comma-separated list of names, each without the quotes or brackets that may enclose it. */
    public static String normalizeList(String list) {
        String[] names = splitValues(list, true);
        for (int i = 0; i < names.length; i++) {
            names[i] = normalizeName(names[i]);
        }
        return String.join(",", names);
    }

    public static String normalize(String name) {
        return normalizeName(name);
    }

    /** The name the service uses for a column: dots stand for the path separator, spaces are left out. */
    public static String toInternalName(String name) {
        return replace(replace(name, " ", ""), ".", "/");
    }

    public static String messageOf(Throwable e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    public static String getMessage(Throwable e) {
        return messageOf(e);
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The Base64 of a binary text (one char per byte, as FileAccess reads a binary file). */
    public static String encode(String binary) {
        return encode(binary.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The whole of a stream as UTF-8 text. */
    public static String readToString(java.io.InputStream in) throws java.io.IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The hex SHA-256 of a text. */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sorts names in a column order; names of equal position keep theirs. */
    public static void sort(String[] names, ColumnOrder order) {
        java.util.Arrays.sort(names, order);
    }

    /** The family of the operating system: "Windows", "Mac" or "Unix". */
    public static String osName() {
        String name = toLower(System.getProperty("os.name", ""));
        return name.startsWith("windows") ? "Windows" : name.startsWith("mac") ? "Mac" : "Unix";
    }

    /** The date a text gives, or defaultValue when it gives none. */
    public static DateTime parseDate(String text, DateTime defaultValue) {
        try {
            return isEmpty(text) ? defaultValue : DateTime.parse(text);
        } catch (DataException e) {
            return defaultValue;
        }
    }

    /** The text of a value when it reads as a date, else defaultValue. */
    public static String parseDateOrDefault(Object value, String defaultValue) {
        String text = value == null ? null : value.toString();
        return parseDate(text, null) == null ? defaultValue : text;
    }

    /** A date text re-written in a java.time pattern; a text that is no date stays as it is. */
    public static String formatDate(String text, String pattern) {
        DateTime date = parseDate(text, null);
        return date == null ? text : date.format(pattern);
    }

    /** Whether both are null or equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the text is null or holds only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    // ---- the SQL functions' members

    public static final String NEWLINE = System.lineSeparator();

    public static boolean startsWith(String text, String prefix) {
        return startsWith(text, prefix, false);
    }

    /** The local path a file: URI or a plain path names. */
    public static String toLocalPath(String uri) {
        if (uri.regionMatches(true, 0, "file:", 0, 5)) {
            return new java.io.File(java.net.URI.create(uri)).getPath();
        }
        return uri;
    }

    public static boolean fileExists(java.io.File file) {
        return file.exists();
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- used by the REST schema's classes

    public static boolean containsIgnoreCase(String[] values, String value, boolean ignoreCase) {
        return contains(values, value, ignoreCase);
    }

    /** The text with its first letter upper-cased: "createdBy" gives "CreatedBy". */
    public static String capitalize(String text) {
        return isEmpty(text) ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(java.util.Locale.ROOT);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase) {
        return text != null && startsWith(text, prefix, ignoreCase);
    }

    public static boolean matchesPrefix(String text, String prefix, boolean ignoreCase) {
        return startsWithIgnoreCase(text, prefix, ignoreCase);
    }

    /** The text without the character where it starts with it (once). */
    public static String stripLeading(String text, char c) {
        return text != null && !text.isEmpty() && text.charAt(0) == c ? text.substring(1) : text;
    }

    /** The text without the character where it ends with it (once). */
    public static String stripTrailing(String text, char c) {
        return text != null && !text.isEmpty() && text.charAt(text.length() - 1) == c ? text.substring(0, text.length() - 1) : text;
    }

    /** The text without every trailing occurrence of the character. */
    public static String fromInt(int value) {
        return Integer.toString(value);
    }

    /** An error's message, as the REST classes put it into their own. */
    public static String getMessageText(Throwable e) {
        return getMessage(e);
    }

    public static String describe(Throwable e) {
        return getMessage(e);
    }

    /** An error's message as one sentence of a longer text. */
    public static String errorText(Throwable e) {
        String text = getMessage(e).trim();
        return text.endsWith(".") || text.endsWith(")") ? text + " " : text + ". ";
    }
}
