package BriteTix;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML gateway response into records. Mapping paths name elements from the document element down
 * ("response/operation/result/data/vendor/VENDORID", a "." in a field name standing for a nested element) or an
 * attribute ("response/operation/result/data@resultId"); attribute values are kept with every record.
 */
public class XmlResponseParser extends ResponseReader {
    private String listPath;
    private boolean wrapBlankNodes;

    public XmlResponseParser(QueryRequest query) {
        super(query);
    }

    /** Records are the elements at this path instead of at the mappings' root path. */
    public void setListPath(String listPath) {
        this.listPath = listPath;
    }

    /** Empty elements are kept as empty values. */
    public void setWrapBlankNodes(boolean wrapBlankNodes) {
        this.wrapBlankNodes = wrapBlankNodes;
    }

    /** Records are read flat either way; kept for the callers that switch it off for list paths. */
    public void setFlatten(boolean flatten) {
    }

    @Override
    public void read(String body) throws ServiceException {
        Element root = parse(body).getDocumentElement();
        Map<String, String> sticky = new HashMap<>();
        for (Map.Entry<String, String> mapping : mappings.entrySet()) {
            int at = mapping.getKey().indexOf('@');
            if (at >= 0) {
                for (Element e : find(root, mapping.getKey().substring(0, at))) {
                    String value = attribute(e, mapping.getKey().substring(at + 1));
                    if (value != null) {
                        addAttribute(mapping.getValue(), value);
                        sticky.put(mapping.getValue(), value);
                    }
                }
            }
        }
        String recordPath = listPath != null ? normalize(listPath) : rootPath;
        for (Element record : find(root, recordPath)) {
            for (Map.Entry<String, String> value : sticky.entrySet()) {
                query.getOutput().set(value.getKey(), value.getValue());
            }
            readFields(record, recordPath, "");
            // a record of text only (<application>name</application>) is mapped by its own path
            if (mappings.containsKey(recordPath) && !hasElements(record)) {
                query.getOutput().set(mappings.get(recordPath), record.getTextContent());
            }
            emit();
        }
    }

    private void readFields(Element parent, String recordPath, String prefix) {
        Map<String, Integer> seen = new HashMap<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String name = e.getTagName();
            String relative = prefix.isEmpty() ? name : prefix + "/" + name;
            String full = normalize(recordPath + "/" + relative);
            int count = seen.merge(name.toLowerCase(), 1, Integer::sum);
            if (nestedNodes.containsKey(full)) {
                query.getOutput().set(nestedNodes.get(full), toXml(e));
            } else if (listNodes.containsKey(full)) {
                String column = listNodes.get(full);
                String before = query.getOutput().get(column);
                query.getOutput().set(column, StringUtil.isEmpty(before) ? e.getTextContent() : before + "," + e.getTextContent());
            } else if (hasElements(e)) {
                // a repeated element is numbered from its second on: locations_location_1_locationid
                readFields(e, recordPath, count > 1 ? relative + "_" + (count - 1) : relative);
            } else {
                String text = e.getTextContent();
                String column = mappings.get(full);
                if (column == null) {
                    column = mappings.get(normalize(recordPath + "/" + relative.replace('/', '.')));
                }
                if (column == null && partial) {
                    String flat = (prefix.isEmpty() ? "" : prefix.replace('/', '_') + "_") + name;
                    column = count > 1 ? flat + "_" + (count - 1) : flat;
                }
                if (column != null && (wrapBlankNodes || !text.isEmpty() || !partial)) {
                    query.getOutput().set(column, text);
                }
            }
        }
    }

    /** Throws the gateway's error when the response reports a failure of its control, its login or (with results) a function. */
    public static void checkErrors(String body, boolean results) throws ServiceException {
        Document doc = parse(body);
        Element root = doc.getDocumentElement();
        for (String level : Arrays.asList("response/control", "response/operation/authentication", "response/operation/result").subList(0, results ? 3 : 2)) {
            for (Element part : find(root, level)) {
                Element status = child(part, "status");
                if (status != null && !"success".equalsIgnoreCase(status.getTextContent().trim())) {
                    List<Element> errors = new ArrayList<>();
                    org.w3c.dom.NodeList all = doc.getElementsByTagName("error");
                    for (int i = 0; i < all.getLength(); i++) {
                        errors.add((Element) all.item(i));
                    }
                    throw toError(errors);
                }
            }
        }
    }

    private static ServiceException toError(List<Element> errors) {
        StringBuilder message = new StringBuilder();
        int code = 0;
        for (Element error : errors) {
            String text = text(error, "description2");
            if (StringUtil.isEmpty(text)) {
                text = text(error, "description");
            }
            if (message.indexOf(text) < 0) {
                message.append(message.length() > 0 ? " " : "").append(text);
            }
            String errorNo = text(error, "errorno");
            code = code == 0 ? StringUtil.toInt(errorNo.replaceAll("\\D", ""), 0) : code;
        }
        return new ServiceException(ErrorCategory.DATA_SOURCE, code,
            message.length() == 0 ? "The service reported a failure." : message.toString(), null);
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static Document parse(String body) throws ServiceException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        } catch (Exception e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The service's response could not be read: " + StringUtil.messageOf(e), e);
        }
    }

    /** The elements at a path, from the given element (whose own name is the path's first step) down. */
    static List<Element> find(Element from, String path) {
        List<Element> found = new ArrayList<>();
        String[] steps = normalize(path).split("/");
        if (from.getTagName().equalsIgnoreCase(steps[0])) {
            collect(from, steps, 1, found);
        }
        return found;
    }

    private static void collect(Element e, String[] steps, int step, List<Element> found) {
        if (step == steps.length) {
            found.add(e);
            return;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equalsIgnoreCase(steps[step])) {
                collect((Element) n, steps, step + 1, found);
            }
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equalsIgnoreCase(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static boolean hasElements(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return true;
            }
        }
        return false;
    }

    private static String attribute(Element e, String name) {
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (a.getNodeName().equalsIgnoreCase(name)) {
                return a.getNodeValue();
            }
        }
        return null;
    }

    private static String toXml(Element e) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            return e.getTextContent();
        }
    }
}
