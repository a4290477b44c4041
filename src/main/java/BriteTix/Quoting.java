package BriteTix;

final class Quoting {
    private Quoting() {
    }

    /** Doubles the closing quote in the text, so it can stand between the open and close quotes. */
    static String escape(String text, String open, String close) {
        return text == null ? "" : text.replace(close, close + close);
    }
}
