package BriteTix;

/** Builds an ObjectDescriptor and registers it with QueryBuilder; a single name serves both kinds of read. */
class DescriptorBuilder {
    private final String name;
    private ObjectDescriptor.Choice lineItem;
    private ObjectDescriptor.Choice listElement;
    private ObjectDescriptor.Choice itemTags;
    private String keyField = "";
    private boolean keepTableCase;
    private boolean preventCaseChange;

    DescriptorBuilder(String name) {
        this.name = name;
    }

    DescriptorBuilder lineItem(String item) {
        return lineItems(item, item);
    }

    DescriptorBuilder lineItems(String multiEdit, String single) {
        lineItem = new ObjectDescriptor.Choice(multiEdit, single);
        return this;
    }

    DescriptorBuilder listElement(String element) {
        return listElements(element, element);
    }

    DescriptorBuilder listElements(String multiEdit, String single) {
        listElement = new ObjectDescriptor.Choice(multiEdit, single);
        return this;
    }

    /** The item list's tags, when they are not the line object's name. */
    DescriptorBuilder itemTags(String multiEdit, String single) {
        itemTags = new ObjectDescriptor.Choice(multiEdit, single);
        return this;
    }

    DescriptorBuilder keyField(String field) {
        keyField = field;
        return this;
    }

    DescriptorBuilder keepTableCase() {
        keepTableCase = true;
        return this;
    }

    DescriptorBuilder preventCaseChange() {
        preventCaseChange = true;
        return this;
    }

    void register() {
        QueryBuilder.register(new ObjectDescriptor(name, lineItem, listElement, itemTags != null ? itemTags : lineItem,
            keyField, keepTableCase, preventCaseChange));
    }
}
