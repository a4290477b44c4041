package BriteTix;

import java.util.Arrays;

/** The positions of a row source's rows, for a number of rows. */
class RowIndex {
    private final int[] positions;

    RowIndex(int size) {
        this(new int[size]);
    }

    private RowIndex(int[] positions) {
        this.positions = positions;
    }

    int getSize() {
        return positions.length;
    }

    /** An index of the size holding the positions of another, as far as both go. */
    static RowIndex resize(int size, RowIndex from) {
        return new RowIndex(Arrays.copyOf(from.positions, size));
    }
}
