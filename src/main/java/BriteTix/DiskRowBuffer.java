package BriteTix;

/** A row buffer whose records are written to disk by a {@link DiskStore}. */
class DiskRowBuffer extends RowBuffer {
    DiskRowBuffer(RowSerializer serializer, DiskStore store, int pageSize) {
        super(store.open(serializer, pageSize));
    }
}
