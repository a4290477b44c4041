package BriteTix;

/** The path XML writer under the name the document and docparid request builders use. */
public class XmlPathWriter extends XmlBuilder {
    public void setFormatted(boolean formatted) {
        setIndented(formatted);
    }
}
