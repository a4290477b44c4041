package BriteTix;

/** A statement's parallel mode: 0 none, a positive count of threads (fixed), a negative one (auto). */
final class ParallelMode {
    private ParallelMode() {
    }

    static boolean isFixed(int mode) {
        return mode > 0;
    }

    static boolean isAuto(int mode) {
        return mode < 0;
    }
}
