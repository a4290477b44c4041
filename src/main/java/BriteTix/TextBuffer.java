package BriteTix;

/**
 * A mutable text holder.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public String getText() {
        return text.toString();
    }
}
