package BriteTix;

/** The path XML writer under the item-list reader's name. */
public class PathDocument extends XmlBuilder {
    public void setValue(String path, String value, boolean escape) {
        put(path, value, escape);
    }
}
