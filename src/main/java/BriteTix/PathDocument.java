package BriteTix;

/** The path XML writer under the name the line-item queries use. */
public class PathDocument extends XmlBuilder {
}
