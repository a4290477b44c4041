package BriteTix;

/**
 * A compiled tokenizer expression. Its kind: 1 a path ("a/b", "/json/a", "$"; '*' stands for any one segment), taken
 * under the context path unless it starts with '/'; 2 a quoted text ('..' or ".."); 3 a number; 4 true, false or
 * null. A path has its segments as tokens; the other kinds have none.
 */
class TokenMatcher {
    private boolean caseSensitive;
    private String input;
    private int kind;
    private String[] tokens = new String[0];
    private String[] pathTokens = new String[0];

    void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    void setInput(String input) {
        this.input = input == null ? "" : input.trim();
    }

    void compile() {
        tokens = new String[0];
        if (input.startsWith("'") || input.startsWith("\"")) {
            kind = 2;
        } else if (input.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
            kind = 3;
        } else if (input.equals("true") || input.equals("false") || input.equals("null")) {
            kind = 4;
        } else {
            kind = 1;
            pathTokens = BaseTokenizer.segments(input.startsWith("$") ? input.substring(1) : input);
            tokens = pathTokens;
        }
    }

    /** Puts a relative path under the context path. */
    void setPattern(String context) {
        if (kind == 1 && !input.startsWith("/")) {
            String[] base = BaseTokenizer.segments(context);
            tokens = new String[base.length + pathTokens.length];
            System.arraycopy(base, 0, tokens, 0, base.length);
            System.arraycopy(pathTokens, 0, tokens, base.length, pathTokens.length);
        }
    }

    int kind() {
        return kind;
    }

    int count() {
        return tokens.length;
    }

    String token(int index) {
        return tokens[index];
    }

    /** The expression as written. */
    String text() {
        return input;
    }

    /** Whether the path has exactly the tokens' segments. */
    boolean matches(String path) {
        if (path == null) return false;
        String[] segments = BaseTokenizer.segments(path);
        if (segments.length != tokens.length) return false;
        for (int i = 0; i < tokens.length; i++) {
            if (!tokens[i].equals("*") && !(caseSensitive ? tokens[i].equals(segments[i]) : tokens[i].equalsIgnoreCase(segments[i])))
                return false;
        }
        return true;
    }
}
