// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * read of a header object that carries its line items: each record read holds, in its list element, the records
 * of the line object whose parent key names it (ARINVOICE: ARINVOICEITEMS/arinvoiceitem, by RECORDKEY; VENDOR:
 * VENDORBANKFILEDETAILS/vendorbankfiledetail, by VENDORKEY). Other objects are read as before. The lines a create
 * carries in such a list element (and create_invoice's ARINVOICEITEMS) are kept as records of the line object.
 */
class ItemFunctions {
    /** Header object, line object, list element, the line's field naming the header's RECORDNO. */
    private static final String[][] LINES = { { "ARINVOICE", "ARINVOICEITEM", "ARINVOICEITEMS", "RECORDKEY" },
        { "VENDOR", "VENDORBANKFILEDETAIL", "VENDORBANKFILEDETAILS", "VENDORKEY" },
        { "GLACCTGRP", "ACCTRANGE", "GLACCTRANGES", "PARENTKEY" }, { "GLACCTGRP", "GLACCTGRPMEMBER", "GLACCTGRPS", "PARENTKEY" } };

    private final StandInStore store;
    private final GatewayFunctions.Function plainRead;

    ItemFunctions(GatewayFunctions functions) {
        this.store = functions.store;
        this.plainRead = functions.get("read");
    }

    GatewayFunctions.Data read(Element fn, String session) throws GatewayError {
        String[] lines = lines(IntacctStandIn.text(fn, "object").trim(), null);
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

    /** create_invoice (legacy): an ARINVOICE of the customer and date, its lines (ARINVOICEITEMS) kept, TOTALENTERED their sum. */
    GatewayFunctions.Data createInvoice(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object("ARINVOICE");
        if (IntacctStandIn.text(fn, "customerid").trim().isEmpty())
            throw GatewayError.of("BL01001973", "Required field customerid of create_invoice is missing");
        Map<String, String> header = new LinkedHashMap<>();
        header.put("RECORDNO", String.valueOf(o.nextRecordNo()));
        header.put("RECORDID", String.format("INV-%04d", o.records.size() + 1));
        header.put("CUSTOMERID", IntacctStandIn.text(fn, "customerid").trim());
        header.put("WHENCREATED", DocumentFunctions.date(IntacctStandIn.child(fn, "datecreated")));
        BigDecimal total = BigDecimal.ZERO;
        for (Element list : IntacctStandIn.children(fn, "ARINVOICEITEMS"))
            for (Map<String, String> line : createLines(store, o, list, header.get("RECORDNO")))
                total = total.add(new BigDecimal(line.getOrDefault("AMOUNT", "0")));
        header.put("TOTALENTERED", total.toPlainString());
        o.records.add(header);
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.attrs.put("listtype", "objects");
        d.attrs.put("count", "1");
        d.rowTag = "arinvoice";
        d.fields = List.of("RECORDNO", "RECORDID");
        d.rows.add(header);
        return d;
    }

    /** Keeps the entries of a create's list element as records of the header's line object, naming the header's RECORDNO. */
    static List<Map<String, String>> createLines(StandInStore store, StandInStore.ObjectDef header, Element list, String recordNo) throws GatewayError {
        String[] lines = lines(header.name, list.getTagName());
        if (lines == null)
            throw GatewayError.of("PL04000055", "Unknown field '" + list.getTagName() + "' in object " + header.name);
        StandInStore.ObjectDef lineObject = store.object(lines[1]);
        List<Map<String, String>> records = new ArrayList<>();
        for (Element item : IntacctStandIn.children(list, null)) {
            Map<String, String> line = new LinkedHashMap<>();
            line.put("RECORDNO", String.valueOf(lineObject.nextRecordNo() + records.size()));
            line.put(lines[3], recordNo);
            if (lineObject.fields.containsKey("LINE_NO"))
                line.put("LINE_NO", String.valueOf(records.size() + 1));
            for (Element v : IntacctStandIn.children(item, null)) {
                StandInStore.FieldDef f = lineObject.field(v.getTagName());
                f.check(v.getTextContent());
                line.put(f.name, v.getTextContent());
            }
            records.add(line);
        }
        lineObject.records.addAll(records);
        return records;
    }

    /** The lines of a header object (in the list element named, or any). */
    private static String[] lines(String object, String list) {
        for (String[] l : LINES)
            if (l[0].equalsIgnoreCase(object) && (list == null || l[2].equalsIgnoreCase(list)))
                return l;
        return null;
    }
}
