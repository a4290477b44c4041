package BriteTix;

/** The path XML writer under the report requests' name. */
public class PayloadBuilder extends XmlBuilder {
    /** Values are put escaped or as they are by each call's own flag; kept for the callers that ask for none. */
    public void setEscaping(boolean escaping) {
    }
}
