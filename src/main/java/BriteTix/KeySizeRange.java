package BriteTix;

/**
 * Legal sizes in bits, from min to max in steps of skip; a skip of 0 allows min alone.
 */
public class KeySizeRange {

    private final int minSize;
    private final int maxSize;
    private final int skipSize;

    public KeySizeRange(int minSize, int maxSize, int skipSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.skipSize = skipSize;
    }

    public boolean contains(int bits) {
        if (bits < minSize || bits > maxSize) {
            return false;
        }
        return skipSize == 0 ? bits == minSize : (bits - minSize) % skipSize == 0;
    }
}
