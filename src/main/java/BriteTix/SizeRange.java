package BriteTix;

/** The name the AES factory uses for {@link KeySizeRange}. */
public class SizeRange extends KeySizeRange {

    public SizeRange(int minSize, int maxSize, int skipSize) {
        super(minSize, maxSize, skipSize);
    }
}
