package BriteTix;

/**
 * The compressed data breaks the format: a bad chunk header, properties or range coder state, or a
 * match reaching before the start of the dictionary.
 */
public class CorruptInputException extends LzmaStreamException {
    public CorruptInputException() {
        super("Compressed data is corrupt");
    }
}
