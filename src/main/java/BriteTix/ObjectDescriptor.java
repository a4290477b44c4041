package BriteTix;

/**
 * An object with line items as QueryBuilder reads them: its line table, the list element that holds the lines in a
 * read, the item tag of the item list and the key field a multi-edit search goes by; each name may differ between a
 * single read and a multi-edit search.
 */
public class ObjectDescriptor {
    /** A name for a single read and one for a multi-edit search. */
    public static final class Choice {
        private final String single;
        private final String multi;

        Choice(String single, String multi) {
            this.single = single;
            this.multi = multi;
        }

        public String select(boolean isMultiEdit) {
            return isMultiEdit ? multi : single;
        }
    }

    final String name;
    final Choice tableName;
    final Choice rootTag;
    final Choice tableContext;
    final String keyField;
    final boolean preventCaseChange;
    final boolean keepTableCase;

    ObjectDescriptor(String name, Choice tableName, Choice rootTag, Choice tableContext, String keyField, boolean preventCaseChange, boolean keepTableCase) {
        this.name = name;
        this.tableName = tableName;
        this.rootTag = rootTag;
        this.tableContext = tableContext;
        this.keyField = keyField;
        this.preventCaseChange = preventCaseChange;
        this.keepTableCase = keepTableCase;
    }
}
