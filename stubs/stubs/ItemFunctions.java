// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * read of a header object that carries its line items: each record read holds, in its list element, the records
 * of the line object whose parent key names it (ARINVOICE: ARINVOICEITEMS/arinvoiceitem, by RECORDKEY; VENDOR:
 * VENDORBANKFILEDETAILS/vendorbankfiledetail, by VENDORKEY). Other objects are read as before.
 */
class ItemFunctions {
    /** Header object, line object, list element, the line's field naming the header's RECORDNO. */
    private static final String[][] LINES = { { "ARINVOICE", "ARINVOICEITEM", "ARINVOICEITEMS", "RECORDKEY" },
        { "VENDOR", "VENDORBANKFILEDETAIL", "VENDORBANKFILEDETAILS", "VENDORKEY" } };

    private final StandInStore store;
    private final GatewayFunctions.Function plainRead;

    ItemFunctions(GatewayFunctions functions) {
        this.store = functions.store;
        this.plainRead = functions.get("read");
    }

    GatewayFunctions.Data read(Element fn, String session) throws GatewayError {
        String[] lines = lines(IntacctStandIn.text(fn, "object").trim());
        // the list element may be named among the fields; it is no field of the header
        Element fields = IntacctStandIn.child(fn, "fields");
        if (lines != null && fields != null) {
            List<String> plain = new ArrayList<>();
            for (String f : fields.getTextContent().split(","))
                if (!f.trim().isEmpty() && !f.trim().equalsIgnoreCase(lines[2]))
                    plain.add(f.trim());
            fields.setTextContent(String.join(",", plain));
        }
        GatewayFunctions.Data d = plainRead.run(fn, session);
        if (lines == null || d.json)
            return d;
        StandInStore.ObjectDef lineObject = store.object(lines[1]);
        StringBuilder x = new StringBuilder();
        for (Map<String, String> row : d.rows) {
            x.append('<').append(d.rowTag).append('>');
            for (String f : d.fields)
                x.append('<').append(f).append('>').append(IntacctStandIn.escape(row.get(f))).append("</").append(f).append('>');
            x.append('<').append(lines[2]).append('>');
            for (Map<String, String> line : lineObject.records)
                if (row.get("RECORDNO") != null && row.get("RECORDNO").equals(line.get(lines[3]))) {
                    String tag = lineObject.name.toLowerCase();
                    x.append('<').append(tag).append('>');
                    for (String f : lineObject.fields.keySet())
                        x.append('<').append(f).append('>').append(IntacctStandIn.escape(line.get(f))).append("</").append(f).append('>');
                    x.append("</").append(tag).append('>');
                }
            x.append("</").append(lines[2]).append('>');
            x.append("</").append(d.rowTag).append('>');
        }
        d.xml = x.toString();
        return d;
    }

    private static String[] lines(String object) {
        for (String[] l : LINES)
            if (l[0].equalsIgnoreCase(object))
                return l;
        return null;
    }
}
