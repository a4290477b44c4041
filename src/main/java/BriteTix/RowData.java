package BriteTix;

/** A row a row-set folder holds. */
public interface RowData extends DataRecord {
}
