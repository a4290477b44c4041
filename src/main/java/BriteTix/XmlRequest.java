package BriteTix;

/** The path XML writer under the lookups' name. */
public class XmlRequest extends XmlBuilder {
    public void set(String path, String value, boolean escape) {
        put(path, value, escape);
    }

    /** The XML is written without line breaks either way; kept for the callers that ask for none. */
    public void setFormatted(boolean formatted) {
    }
}
