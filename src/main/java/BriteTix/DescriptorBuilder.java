package BriteTix;

/**
 * Builds an ObjectDescriptor for QueryBuilder's registry. Where two names are given, the first is for a single read
 * and the second for a multi-edit search; the item tag is the line table unless itemTags names it.
 */
public class DescriptorBuilder {
    private final String name;
    private ObjectDescriptor.Choice lineItem;
    private ObjectDescriptor.Choice listElement;
    private ObjectDescriptor.Choice itemTag;
    private String keyField = "";
    private boolean preventCaseChange;
    private boolean keepTableCase;

    public DescriptorBuilder(String name) {
        this.name = name;
    }

    public DescriptorBuilder lineItem(String table) {
        return lineItems(table, table);
    }

    public DescriptorBuilder lineItems(String single, String multi) {
        lineItem = new ObjectDescriptor.Choice(single, multi);
        return this;
    }

    public DescriptorBuilder listElement(String element) {
        return listElements(element, element);
    }

    public DescriptorBuilder listElements(String single, String multi) {
        listElement = new ObjectDescriptor.Choice(single, multi);
        return this;
    }

    public DescriptorBuilder itemTags(String single, String multi) {
        itemTag = new ObjectDescriptor.Choice(single, multi);
        return this;
    }

    public DescriptorBuilder keyField(String field) {
        keyField = field;
        return this;
    }

    public DescriptorBuilder preventCaseChange() {
        preventCaseChange = true;
        return this;
    }

    public DescriptorBuilder keepTableCase() {
        keepTableCase = true;
        return this;
    }

    public void register() {
        QueryBuilder.register(new ObjectDescriptor(name, lineItem, itemTag != null ? itemTag : lineItem, listElement, keyField,
            preventCaseChange, keepTableCase));
    }
}
