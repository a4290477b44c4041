package BriteTix;

/** A row source in a temporary file of a folder, encrypted with a fresh random key when asked. */
class DiskRowSource extends DiskStore implements RowSource {
    DiskRowSource(QueryContext context, String folder, int pageSize, boolean encrypted, RowReader reader) {
        super(folder, encrypted ? CriteriaHelper.randomBytes(32) : null);
        open(new RowSerializer(), pageSize);
    }
}
