package BriteTix;

/** A field of the rows of a source: the column (by index) of the row (-1: the current one). */
class Field {
    final RowSource source;
    final int row;
    final int column;

    Field(RowSource source, int row, int column) {
        this.source = source;
        this.row = row;
        this.column = column;
    }
}
