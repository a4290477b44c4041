package BriteTix;

import java.util.Hashtable;

/**
 * Base of a path reader's tokenizers. The reader walks a document and hands each tokenizer the path of the node it
 * stands on ("/json/a/b", segments split by '/'); what a tokenizer looks for is set up in startParse, and the hooks
 * say whether a path matches it and what text it yields there.
 */
abstract class BaseTokenizer {
    protected final TokenSource source;
    protected final int type;
    protected final ParserOptions options;

    protected BaseTokenizer(TokenSource source, int type, ParserOptions options) {
        this.source = source;
        this.type = type;
        this.options = options;
    }

    /** Sets up what is looked for; returns {whether it is a path, whether it has no path tokens}. */
    protected abstract boolean[] startParse(String embeddedPattern, String context);

    protected abstract void reset(boolean hard) throws Exception;

    protected abstract String normalizeKey(String key);

    protected abstract void registerName(String key, Hashtable<String, int[]> scopes);

    /** Whether the path matches from its segment at offset (counted from 1) on. */
    protected abstract boolean matchesAt(String current, int offset);

    protected abstract String extractText(String currentText) throws Exception;

    protected abstract int tokenCount();

    protected abstract String tokenAt(int index);

    /** The name the path ends in when it matches at one of its offsets, else null. */
    protected String readToken(String current) {
        String[] segments = segments(current);
        for (int offset = 1; offset <= segments.length; offset++) {
            if (matchesAt(current, offset)) return segments[segments.length - 1];
        }
        return null;
    }

    /**
     * The path from its segment at index on (0 is the first), joined by '/'; only that one segment when whole is
     * false; null when the path has no such segment.
     */
    protected String extractAt(String current, int index, boolean whole) {
        String[] segments = segments(current);
        if (index < 0 || index >= segments.length) return null;
        return whole ? String.join("/", java.util.Arrays.copyOfRange(segments, index, segments.length)) : segments[index];
    }

    /** The non-empty segments of a path. */
    static String[] segments(String path) {
        return path == null ? new String[0] : java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
