package BriteTix;

/** Creates value paths. */
final class PathFactory {
    private PathFactory() {
    }

    /** An empty path, to which the steps are appended. */
    static ValuePath create(boolean relative, String root, Object parent, int[] steps, int[] sizes) {
        return new ValuePath();
    }
}
