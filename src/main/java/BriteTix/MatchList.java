package BriteTix;

/**
 * Matches found at one position, shortest first: count entries of lengths and distances, each
 * distance one less than the real one.
 */
final class MatchList {
    final int[] lengths;
    final int[] distances;
    int count = 0;

    MatchList(int countMax) {
        lengths = new int[countMax];
        distances = new int[countMax];
    }
}
