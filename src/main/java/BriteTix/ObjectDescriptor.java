package BriteTix;

/**
 * How the line items of a header object are read (see QueryBuilder): the line object, the element that lists the
 * lines in a read of the header, the tag of the item list, and the key that finds a header's lines by readByQuery.
 * Each of the first three holds one name for the legacy (multi-edit) read and one for the plain read.
 */
class ObjectDescriptor {
    /** One name per kind of read. */
    static final class Choice {
        final String multiEdit;
        final String single;

        Choice(String multiEdit, String single) {
            this.multiEdit = multiEdit;
            this.single = single;
        }

        String select(boolean isMultiEdit) {
            return isMultiEdit ? multiEdit : single;
        }
    }

    final String name;
    final Choice tableName;
    final Choice tableContext;
    final Choice rootTag;
    final String keyField;
    final boolean keepTableCase;
    final boolean preventCaseChange;

    ObjectDescriptor(String name, Choice tableName, Choice tableContext, Choice rootTag, String keyField,
                     boolean keepTableCase, boolean preventCaseChange) {
        this.name = name;
        this.tableName = tableName;
        this.tableContext = tableContext;
        this.rootTag = rootTag;
        this.keyField = keyField;
        this.keepTableCase = keepTableCase;
        this.preventCaseChange = preventCaseChange;
    }
}
