package BriteTix;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an XML text by paths: "/filter/MEMBERFILTERS[1]" is the first MEMBERFILTERS of the filter element
 * (1-based, as in XPath); select moves to an element whose children are then read by position.
 */
public class XmlReader {
    private String text;
    private boolean trimmed;
    private Element document;
    private Element selected;

    public void load(String text) {
        this.text = text;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    /** Parsing always refuses malformed XML; kept for the callers that ask for it. */
    public void setStrict(boolean strict) {
    }

    public void parse() throws DataException {
        document = XmlResponseParser.parse(text).getDocumentElement();
        selected = document;
    }

    public boolean hasPath(String path) {
        return find(path) != null;
    }

    public void select(String path) throws DataException {
        Element found = find(path);
        if (found == null) {
            throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "No element at {0}.", path);
        }
        selected = found;
    }

    public int childCount() {
        return children().size();
    }

    public String childName(int index) {
        return children().get(index).getTagName();
    }

    public String childValue(int index) {
        String value = children().get(index).getTextContent();
        return trimmed ? value.trim() : value;
    }

    private List<Element> children() {
        List<Element> list = new ArrayList<>();
        for (Node n = selected.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private Element find(String path) {
        String[] steps = path.replaceAll("^/+", "").split("/");
        Element node = document;
        if (node == null || !node.getTagName().equals(stepName(steps[0])) || stepIndex(steps[0]) != 1) {
            return null;
        }
        for (int i = 1; i < steps.length && node != null; i++) {
            int wanted = stepIndex(steps[i]);
            Element match = null;
            for (Node n = node.getFirstChild(); n != null && match == null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals(stepName(steps[i])) && --wanted == 0) {
                    match = (Element) n;
                }
            }
            node = match;
        }
        return node;
    }

    private static String stepName(String step) {
        int bracket = step.indexOf('[');
        return bracket >= 0 ? step.substring(0, bracket) : step;
    }

    private static int stepIndex(String step) {
        int bracket = step.indexOf('[');
        return bracket >= 0 ? Integer.parseInt(step.substring(bracket + 1, step.indexOf(']'))) : 1;
    }
}
