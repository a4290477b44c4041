package BriteTix;

/** A row at its position in the result: a CursorRowContext under the name the expression operators use. */
class FloatingRow extends CursorRowContext {
    FloatingRow(RowContext row, int position) {
        super(row, position);
    }

    public int getPosition() {
        return getRowNumber();
    }
}
