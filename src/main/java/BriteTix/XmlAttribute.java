package BriteTix;

/** A name and value of an XmlElement's attribute. */
public class XmlAttribute {
    private final String value;
    private final String name;

    public XmlAttribute(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
