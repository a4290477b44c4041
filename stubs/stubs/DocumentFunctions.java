// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * The legacy document functions of the gateway on the stand-in's store: create_sotransaction,
 * update_sotransaction, the po/ic equivalents and create_recursotransaction. A document is a
 * header record of its object (SODOCUMENT...), a record of its line object (SODOCUMENTENTRY...)
 * per line, and subtotal records (SODOCUMENTSUBTOTALS...): the sum of the lines, then any
 * subtotals given; the header's TOTAL is their sum.
 */
final class DocumentFunctions {
    private DocumentFunctions() {
    }

    static void register(GatewayFunctions functions) {
        String[][] kinds = { { "sotransaction", "SODOCUMENT", "customerid" }, { "potransaction", "PODOCUMENT", "vendorid" },
            { "ictransaction", "INVDOCUMENT", null }, { "recursotransaction", "SORECURDOCUMENT", "customerid" } };
        for (String[] k : kinds) {
            functions.register("create_" + k[0], (fn, session) -> create(functions.store, fn, k[0], k[1], k[2]));
            functions.register("update_" + k[0], (fn, session) -> update(functions.store, fn, k[0], k[1]));
        }
    }

    private static GatewayFunctions.Data create(StandInStore store, Element fn, String function, String object, String party) throws GatewayError {
        StandInStore.ObjectDef o = store.object(object);
        for (String required : party == null ? new String[] { "transactiontype", "datecreated" } : new String[] { "transactiontype", "datecreated", party })
            if (IntacctStandIn.text(fn, required).trim().isEmpty())
                throw GatewayError.of("BL01001973", "Required field " + required + " of " + function + " is missing");
        Map<String, String> header = new LinkedHashMap<>();
        int recordNo = o.nextRecordNo();
        String docNo = IntacctStandIn.text(fn, "documentno").trim();
        docNo = docNo.isEmpty() ? String.format("%s%04d", object.substring(0, 2), recordNo) : docNo;
        header.put("RECORDNO", String.valueOf(recordNo));
        header.put("DOCNO", docNo);
        header.put("DOCPARID", IntacctStandIn.text(fn, "transactiontype").trim());
        header.put("DOCID", header.get("DOCPARID") + "-" + docNo);
        if (party != null)
            header.put("CUSTVENDID", IntacctStandIn.text(fn, party).trim());
        header.put("STATE", "Pending");
        header.put("WHENCREATED", date(IntacctStandIn.child(fn, "datecreated")));
        fill(o, header, fn);
        o.records.add(header);
        lines(store, object, header, fn, items(fn, "create_" + function));
        return result(o, header);
    }

    private static GatewayFunctions.Data update(StandInStore store, Element fn, String function, String object) throws GatewayError {
        StandInStore.ObjectDef o = store.object(object);
        String key = fn.getAttribute("key");
        Map<String, String> header = o.byKey("DOCID", key);
        if (header == null)
            header = o.byKey("RECORDNO", key);
        if (header == null)
            throw GatewayError.of("BL01001973", "No " + o.label + " with key '" + key + "'");
        if (IntacctStandIn.child(fn, "datecreated") != null)
            header.put("WHENCREATED", date(IntacctStandIn.child(fn, "datecreated")));
        fill(o, header, fn);
        Element items = items(fn, "update_" + function);
        if (items != null)
            lines(store, object, header, fn, items);
        return result(o, header);
    }

    /** The plain elements that name fields of the header object (REFERENCENO, MESSAGE...). */
    private static void fill(StandInStore.ObjectDef o, Map<String, String> header, Element fn) throws GatewayError {
        for (Element e : IntacctStandIn.children(fn, null)) {
            StandInStore.FieldDef f = o.fields.get(e.getTagName().toUpperCase(Locale.ROOT));
            if (f != null && !f.readOnly && IntacctStandIn.children(e, null).isEmpty() && !e.getTextContent().isEmpty()) {
                f.check(e.getTextContent());
                header.put(f.name, e.getTextContent());
            }
        }
        header.put("WHENMODIFIED", LocalDateTime.now().format(StandInStore.TIMESTAMP));
    }

    private static Element items(Element fn, String function) {
        String name = (function.startsWith("update_") ? "update" : "") + function.substring(function.indexOf('_') + 1).replace("transaction", "transitems");
        return IntacctStandIn.child(fn, name);
    }

    /** Replaces the document's lines and subtotals, and sums them into the header. */
    private static void lines(StandInStore store, String object, Map<String, String> header, Element fn, Element items) throws GatewayError {
        StandInStore.ObjectDef lineObject = store.object(object + "ENTRY");
        StandInStore.ObjectDef subtotalObject = store.object(object + "SUBTOTALS");
        String docId = header.get("DOCID");
        lineObject.records.removeIf(r -> docId.equals(r.get("DOCHDRID")));
        subtotalObject.records.removeIf(r -> docId.equals(r.get("DOCHDRID")));
        BigDecimal sum = BigDecimal.ZERO;
        int lineNo = 0;
        for (Element item : items == null ? List.<Element>of() : IntacctStandIn.children(items, null)) {
            Map<String, String> line = new LinkedHashMap<>();
            line.put("RECORDNO", String.valueOf(lineObject.nextRecordNo()));
            line.put("DOCHDRID", docId);
            line.put("LINE_NO", String.valueOf(++lineNo));
            line.put("ITEMID", IntacctStandIn.text(item, "itemid").trim());
            line.put("UNIT", IntacctStandIn.text(item, "unit").trim());
            BigDecimal quantity = number(item, "quantity", lineObject);
            BigDecimal price = number(item, "price", lineObject);
            line.put("QUANTITY", quantity.toPlainString());
            line.put("PRICE", price.toPlainString());
            line.put("TOTAL", quantity.multiply(price).toPlainString());
            sum = sum.add(quantity.multiply(price));
            lineObject.records.add(line);
        }
        header.put("SUBTOTAL", sum.toPlainString());
        BigDecimal total = sum;
        subtotalObject.records.add(subtotal(subtotalObject, docId, "Subtotal", sum));
        Element given = IntacctStandIn.child(fn, "subtotals");
        for (Element s : IntacctStandIn.children(given, "subtotal")) {
            BigDecimal amount = number(s, "total", subtotalObject);
            subtotalObject.records.add(subtotal(subtotalObject, docId, IntacctStandIn.text(s, "description").trim(), amount));
            total = total.add(amount);
        }
        header.put("TOTAL", total.toPlainString());
    }

    private static Map<String, String> subtotal(StandInStore.ObjectDef o, String docId, String description, BigDecimal total) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("RECORDNO", String.valueOf(o.nextRecordNo()));
        r.put("DOCHDRID", docId);
        r.put("DESCRIPTION", description);
        r.put("TOTAL", total.toPlainString());
        return r;
    }

    private static BigDecimal number(Element e, String name, StandInStore.ObjectDef o) throws GatewayError {
        String text = IntacctStandIn.text(e, name).trim();
        try {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException x) {
            throw GatewayError.of("BL01001973", "Invalid value '" + text + "' for " + name + " of " + o.label);
        }
    }

    /** A date given as year, month and day elements, as MM/dd/yyyy. */
    static String date(Element e) throws GatewayError {
        try {
            return LocalDate.of(Integer.parseInt(IntacctStandIn.text(e, "year").trim()), Integer.parseInt(IntacctStandIn.text(e, "month").trim()),
                Integer.parseInt(IntacctStandIn.text(e, "day").trim())).format(StandInStore.DATE);
        } catch (RuntimeException x) {
            throw GatewayError.of("BL01001973", "Invalid date: year, month and day are required");
        }
    }

    private static GatewayFunctions.Data result(StandInStore.ObjectDef o, Map<String, String> header) {
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.attrs.put("listtype", "objects");
        d.attrs.put("count", "1");
        d.rowTag = o.name.toLowerCase(Locale.ROOT);
        d.fields = List.of("RECORDNO", "DOCID");
        d.rows.add(header);
        return d;
    }
}
