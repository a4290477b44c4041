package BriteTix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The columns of a driver-defined table from its data file (a resource beside this class: one
 * &lt;attr name=".." type=".." description=".." other:...=".."/&gt; per column), and their listing as column rows.
 */
public class DimensionLoader {
    /** Whether the driver ships a data file for the table. */
    public static boolean hasDefinition(String tableName) {
        return DimensionLoader.class.getResource(tableName.toLowerCase() + ".rsd") != null;
    }

    public static ArrayList<FilterDefinition> loadDimensions(String tableName, String resourceName, Session session) throws DataException {
        ArrayList<FilterDefinition> filters = new ArrayList<>();
        try (InputStream in = DimensionLoader.class.getResourceAsStream(resourceName)) {
            if (in == null) {
                throw ErrorFactory.create(ErrorCategory.METADATA, "The definition of table {0} is missing.", tableName);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList attrs = factory.newDocumentBuilder().parse(in).getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element attr = (Element) attrs.item(i);
                Hashtable<String, String> values = new Hashtable<>();
                NamedNodeMap all = attr.getAttributes();
                for (int j = 0; j < all.getLength(); j++) {
                    values.put(all.item(j).getNodeName(), all.item(j).getNodeValue());
                }
                filters.add(new FilterDefinition.Builder().table(tableName).name(attr.getAttribute("name"))
                    .type(StringUtil.defaultIfNull(values.get("type"), "text")).description(attr.getAttribute("description"))
                    .attributes(values).build());
            }
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.create(ErrorCategory.METADATA, "The definition of table {0} cannot be read: {1}", tableName, e.getMessage());
        }
        return filters;
    }

    /** Emits one column row per definition (columnname, datatype, label and the definition's "other:" attributes). */
    public static void applyDimensions(ArrayList<FilterDefinition> filters, Connection conn) {
        for (FilterDefinition filter : filters) {
            Row row = new Row();
            row.set("columnname", filter.getName());
            row.set("datatype", filter.getType());
            row.set("label", filter.getDescription());
            for (Map.Entry<String, String> attribute : filter.getAttributes().entrySet()) {
                if (attribute.getKey().startsWith("other:")) {
                    row.set(attribute.getKey(), attribute.getValue());
                }
            }
            conn.getOutput().add(row);
        }
    }
}
