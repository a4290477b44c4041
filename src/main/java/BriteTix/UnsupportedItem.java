package BriteTix;

/** A part of a statement the REST query cannot send; it is done on the rows read. */
public class UnsupportedItem {
    private final Object item;
    private final ItemKind kind;

    public UnsupportedItem(Object item, ItemKind kind) {
        this.item = item;
        this.kind = kind;
    }

    public Object getItem() {
        return item;
    }
}
