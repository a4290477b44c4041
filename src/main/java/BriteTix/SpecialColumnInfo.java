package BriteTix;

/** A column that identifies a row of its table (the best row identifier). */
public class SpecialColumnInfo {
    private final ColumnDef column;

    public SpecialColumnInfo(ColumnDef column) {
        this.column = column;
    }

    public ColumnDef getColumn() {
        return column;
    }
}
