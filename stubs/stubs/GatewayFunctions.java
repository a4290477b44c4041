// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.w3c.dom.Element;

/**
 * The XML gateway functions the stand-in answers, each computed on the store: readByQuery,
 * readMore, query, read, readByName, inspect, lookup, create, update and delete. Later work adds
 * a function with {@link #register}.
 */
public class GatewayFunctions {
    /** One gateway function: reads its element and answers its data, or fails with a GatewayError. */
    public interface Function {
        Data run(Element function, String session) throws GatewayError;
    }

    /** The data of one successful result: attributes, then rows (XML or JSON) or ready XML. */
    public static final class Data {
        final Map<String, String> attrs = new LinkedHashMap<>();
        String rowTag;
        List<String> fields = new ArrayList<>();
        final List<Map<String, String>> rows = new ArrayList<>();
        String xml;
        boolean json;
        /** XML of the result that goes before its data (the legacy listtype element). */
        String before;
    }

    /** An open result for readMore: the selected rows of a readByQuery or query and how far they were read. */
    private static final class Cursor {
        String id, object, rowTag;
        List<String> fields;
        List<Map<String, String>> rows;
        int pos, pageSize;
        boolean json, withOffset;
    }

    private static final int MAX_CURSORS = 200;

    final StandInStore store;
    private final Map<String, Function> functions = new LinkedHashMap<>();
    private final Map<String, Cursor> cursors = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Cursor> eldest) {
            return size() > MAX_CURSORS;
        }
    };
    /** The last result id opened per session and object, for readMore by object. */
    private final Map<String, String> lastResult = new LinkedHashMap<>();

    public GatewayFunctions(StandInStore store) {
        this.store = store;
        register("readByQuery", this::readByQuery);
        register("readMore", this::readMore);
        register("query", this::query);
        register("read", (fn, session) -> read(fn, "RECORDNO"));
        register("readByName", (fn, session) -> read(fn, null));
        register("inspect", (fn, session) -> inspect(fn, false));
        register("lookup", (fn, session) -> inspect(fn, true));
        register("create", (fn, session) -> write(fn, true));
        register("update", (fn, session) -> write(fn, false));
        register("delete", this::delete);
        ProcedureFunctions procedures = new ProcedureFunctions(store);
        register("get_companyprefs", procedures::companyPrefs);
        register("update_supdoc", procedures::updateSupDoc);
        register("create_supdocfolder", procedures::createSupDocFolder);
        register("readByQuery", procedures.supDocRead(get("readByQuery"), true));
        register("query", procedures.supDocRead(get("query"), false));
        register("get_list", procedures::getList);
        register("readUserFormatting", procedures::readUserFormatting);
        DocumentFunctions.register(this);
        ReportFunctions reports = new ReportFunctions(this);
        register("get_trialbalance", reports::trialBalance);
        register("get_accountbalancesbydimensions", reports::accountBalances);
        register("readReport", reports::readReport);
        register("readMore", reports::readMore);
        register("getDimensions", reports::dimensions);
        register("getDimensionRestrictedData", reports::restrictedData);
        register("getApprovalHistory", new ApprovalFunctions(store)::approvalHistory);
        register("get_applications", new ApprovalFunctions(store)::applications);
        ItemFunctions items = new ItemFunctions(this);
        register("read", items::read);
        register("create_invoice", items::createInvoice);
        register("readByQuery", new RestrictionFunctions(this)::readByQuery);
        register("readByQuery", new CreditCardFunctions(this)::readByQuery);
    }

    public void register(String name, Function function) {
        functions.put(name, function);
    }

    public Function get(String name) {
        return functions.get(name);
    }

    // ---------------------------------------------------------------- reads

    private Data readByQuery(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object(IntacctStandIn.text(fn, "object"));
        Conditions.Condition where = docParId(fn, o, Conditions.parseQuery(IntacctStandIn.text(fn, "query"), o));
        Cursor c = open(o, fieldList(o, splitList(IntacctStandIn.text(fn, "fields"))), where, null, 0, fn);
        c.json = "json".equalsIgnoreCase(IntacctStandIn.text(fn, "returnFormat"));
        return page(c, session, true);
    }

    /** A document read's docparid keeps the documents of that transaction definition. */
    private static Conditions.Condition docParId(Element fn, StandInStore.ObjectDef o, Conditions.Condition where) {
        String docParId = IntacctStandIn.text(fn, "docparid").trim();
        if (docParId.isEmpty() || !o.fields.containsKey("DOCPARID"))
            return where;
        return row -> docParId.equalsIgnoreCase(row.get("DOCPARID")) ? where.test(row) : Boolean.FALSE;
    }

    private Data query(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object(IntacctStandIn.text(fn, "object"));
        Element options = IntacctStandIn.child(fn, "options");
        boolean ignoreCase = options != null && "true".equalsIgnoreCase(IntacctStandIn.text(options, "caseinsensitive"));
        List<String> names = new ArrayList<>();
        for (Element e : IntacctStandIn.children(IntacctStandIn.child(fn, "select"), null)) {
            if (!e.getTagName().equalsIgnoreCase("field"))
                throw GatewayError.of("PL04000055", "Unsupported <" + e.getTagName() + "> in <select>");
            names.add(e.getTextContent());
        }
        Element filter = IntacctStandIn.child(fn, "filter");
        Conditions.Condition where = filter == null || IntacctStandIn.children(filter, null).isEmpty()
            ? Conditions.ALL : Conditions.parseFilter(filter, o, ignoreCase);
        Comparator<Map<String, String>> order = null;
        for (Element e : IntacctStandIn.children(IntacctStandIn.child(fn, "orderby"), "order")) {
            Comparator<Map<String, String>> next = sortOn(o.field(IntacctStandIn.text(e, "field")), ignoreCase,
                IntacctStandIn.child(e, "descending") != null);
            order = order == null ? next : order.thenComparing(next);
        }
        String offsetText = IntacctStandIn.text(fn, "offset").trim();
        int offset;
        try {
            offset = offsetText.isEmpty() ? 0 : Integer.parseInt(offsetText);
        } catch (NumberFormatException e) {
            throw GatewayError.of("PL04000055", "Invalid offset '" + offsetText + "'");
        }
        Cursor c = open(o, fieldList(o, names), docParId(fn, o, where), order, Math.max(offset, 0), fn);
        c.json = options != null && "json".equalsIgnoreCase(IntacctStandIn.text(options, "returnformat"));
        c.withOffset = true;
        return page(c, session, true);
    }

    private Data readMore(Element fn, String session) throws GatewayError {
        String id = IntacctStandIn.text(fn, "resultId").trim();
        String object = IntacctStandIn.text(fn, "object").trim();
        if (id.isEmpty() && !object.isEmpty()) {
            id = lastResult.get(session + "|" + store.object(object).name);
            if (id == null)
                throw GatewayError.of("BL01001973", "There is no open result for object " + object + " to read more of");
        }
        Cursor c = cursors.get(id);
        if (c == null)
            throw GatewayError.of("BL01001973", "Unknown or expired resultId '" + id + "'");
        return page(c, session, false);
    }

    /** Selects the rows (filtered, sorted, from the offset) into a new cursor. */
    private Cursor open(StandInStore.ObjectDef o, List<String> fields, Conditions.Condition where,
        Comparator<Map<String, String>> order, int offset, Element fn) throws GatewayError {
        List<Map<String, String>> matched = new ArrayList<>();
        for (Map<String, String> r : o.records)
            if (Boolean.TRUE.equals(where.test(r)))
                matched.add(r);
        if (order != null)
            matched.sort(order);
        Cursor c = new Cursor();
        c.object = o.name;
        c.rowTag = o.name.toLowerCase(Locale.ROOT);
        c.fields = fields;
        c.rows = new ArrayList<>();
        for (Map<String, String> r : matched)
            c.rows.add(new LinkedHashMap<>(r));
        c.pos = Math.min(offset, c.rows.size());
        String pageSize = IntacctStandIn.text(fn, "pagesize").trim();
        c.pageSize = pageSize.matches("\\d{1,4}") && Integer.parseInt(pageSize) > 0 ? Math.min(Integer.parseInt(pageSize), 2000) : 100;
        return c;
    }

    /** The next page of a cursor, with the paging attributes on data. */
    private Data page(Cursor c, String session, boolean isNew) {
        if (isNew) {
            c.id = UUID.randomUUID().toString().replace("-", "");
            cursors.put(c.id, c);
            lastResult.put(session + "|" + c.object, c.id);
        }
        Data d = new Data();
        d.rowTag = c.rowTag;
        d.fields = c.fields;
        d.json = c.json;
        int start = c.pos;
        int end = Math.min(c.pos + c.pageSize, c.rows.size());
        d.rows.addAll(c.rows.subList(start, end));
        c.pos = end;
        d.attrs.put("listtype", c.rowTag);
        d.attrs.put("count", String.valueOf(end - start));
        d.attrs.put("totalcount", String.valueOf(c.rows.size()));
        if (c.withOffset)
            d.attrs.put("offset", String.valueOf(start));
        d.attrs.put("numremaining", String.valueOf(c.rows.size() - end));
        d.attrs.put("resultId", c.id);
        return d;
    }

    /** read (keys are RECORDNO values) and readByName (keys are values of the object's name key). */
    private Data read(Element fn, String keyField) throws GatewayError {
        StandInStore.ObjectDef o = store.object(IntacctStandIn.text(fn, "object"));
        String field = keyField != null ? keyField : o.idField;
        Data d = new Data();
        d.rowTag = o.name.toLowerCase(Locale.ROOT);
        d.fields = fieldList(o, splitList(IntacctStandIn.text(fn, "fields")));
        d.json = "json".equalsIgnoreCase(IntacctStandIn.text(fn, "returnFormat"));
        List<String> keys = splitList(IntacctStandIn.text(fn, "keys"));
        if (keys.isEmpty())
            d.rows.addAll(o.records.subList(0, Math.min(100, o.records.size())));
        for (String k : keys) {
            Map<String, String> r = o.byKey(field, k);
            if (r != null)
                d.rows.add(r);
        }
        d.attrs.put("listtype", d.rowTag);
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    /** inspect (object list, or one object's fields; detail="1" adds their details) and lookup. */
    private Data inspect(Element fn, boolean lookup) throws GatewayError {
        Data d = new Data();
        StringBuilder x = new StringBuilder();
        String object = IntacctStandIn.text(fn, "object").trim();
        if (object.isEmpty() && IntacctStandIn.child(fn, "name") != null) {
            // a transaction definition: the document object whose records carry it; "<name> Detail" its line object
            String name = IntacctStandIn.text(fn, "name").trim();
            String docParId = name.replaceFirst("(?i)\\s+Detail$", "");
            for (StandInStore.ObjectDef o : store.objects.values())
                if (o.fields.containsKey("DOCPARID") && o.records.stream().anyMatch(r -> docParId.equalsIgnoreCase(r.get("DOCPARID"))))
                    object = o.name + (docParId.length() < name.length() ? "ENTRY" : "");
            if (object.isEmpty())
                throw GatewayError.of("BL01001973", "Unknown document type '" + name + "'");
        }
        d.attrs.put("listtype", "All");
        if (object.equals("*")) {
            for (StandInStore.ObjectDef o : store.objects.values())
                x.append("<type typename=\"").append(IntacctStandIn.escape(o.name)).append("\">")
                    .append(IntacctStandIn.escape(o.label)).append("</type>");
            d.attrs.put("count", String.valueOf(store.objects.size()));
            d.xml = x.toString();
            return d;
        }
        StandInStore.ObjectDef o = store.object(object);
        boolean detail = lookup || "1".equals(fn.getAttribute("detail"));
        x.append("<Type Name=\"").append(o.name).append("\" DocumentType=\"\"><Fields>");
        int id = 0;
        for (StandInStore.FieldDef f : o.fields.values()) {
            if (!detail) {
                x.append("<Field>").append(f.name).append("</Field>");
                continue;
            }
            String[][] items = lookup
                ? new String[][] { { "ID", f.name }, { "LABEL", f.label }, { "DESCRIPTION", f.label },
                    { "REQUIRED", "" + f.required }, { "READONLY", "" + f.readOnly }, { "DATATYPE", f.type },
                    { "ISCUSTOM", "false" }, { "ISKEY", "" + f.key } }
                : new String[][] { { "Name", f.name }, { "GroupName", o.label }, { "dataName", f.name },
                    { "externalDataName", f.name }, { "isRequired", "" + f.required }, { "isReadOnly", "" + f.readOnly },
                    { "isKey", "" + f.key }, { "maxLength", f.maxLength > 0 ? "" + f.maxLength : "" }, { "DisplayLabel", f.label },
                    { "Description", f.label }, { "id", "" + ++id }, { "dataType", f.type }, { "isCustom", "false" } };
            x.append("<Field>");
            for (String[] item : items)
                x.append('<').append(item[0]).append('>').append(IntacctStandIn.escape(item[1])).append("</").append(item[0]).append('>');
            x.append("</Field>");
        }
        x.append("</Fields></Type>");
        d.attrs.put("count", "1");
        d.xml = x.toString();
        return d;
    }

    // ---------------------------------------------------------------- writes

    /** create (new records, RECORDNO assigned) or update (found by RECORDNO or the name key) of each object element. */
    private Data write(Element fn, boolean create) throws GatewayError {
        Data d = new Data();
        d.attrs.put("listtype", "objects");
        for (Element e : IntacctStandIn.children(fn, null)) {
            StandInStore.ObjectDef o = store.object(e.getTagName());
            Map<String, String> values = new LinkedHashMap<>();
            List<Element> lists = new ArrayList<>();
            for (Element v : IntacctStandIn.children(e, null)) {
                if (create && !IntacctStandIn.children(v, null).isEmpty()) {
                    lists.add(v);
                    continue;
                }
                StandInStore.FieldDef f = o.field(v.getTagName());
                String text = v.getTextContent();
                if (!text.isEmpty())
                    f.check(text);
                values.put(f.name, text.isEmpty() ? null : text);
            }
            String now = LocalDateTime.now().format(StandInStore.TIMESTAMP);
            Map<String, String> record;
            if (create) {
                for (StandInStore.FieldDef f : o.fields.values()) {
                    if (f.readOnly && values.get(f.name) != null)
                        throw GatewayError.of("BL01001973", "Field " + f.name + " of " + o.name + " is read-only");
                    if (f.required && values.get(f.name) == null && !f.name.equals("RECORDNO"))
                        throw GatewayError.of("BL01001973", "Required field " + f.name + " of " + o.name + " is missing");
                }
                if (!o.idField.isEmpty() && o.byKey(o.idField, values.get(o.idField)) != null)
                    throw GatewayError.of("BL01001973", "Another " + o.label + " with " + o.idField + " " + values.get(o.idField) + " already exists");
                record = new LinkedHashMap<>();
                record.put("RECORDNO", String.valueOf(o.nextRecordNo()));
                if (o.fields.containsKey("STATUS"))
                    record.put("STATUS", "active");
                if (o.fields.containsKey("WHENCREATED"))
                    record.put("WHENCREATED", now);
                for (Element list : lists)
                    ItemFunctions.createLines(store, o, list, record.get("RECORDNO"));
                o.records.add(record);
            } else {
                String key = values.remove("RECORDNO");
                record = key != null ? o.byKey("RECORDNO", key) : o.byKey(o.idField, String.valueOf(values.get(o.idField)));
                if (record == null)
                    throw GatewayError.of("BL01001973", "No " + o.label + " record with " + (key != null ? "RECORDNO " + key : o.idField + " " + values.get(o.idField)));
                for (String name : values.keySet())
                    if (o.fields.get(name).readOnly)
                        throw GatewayError.of("BL01001973", "Field " + name + " of " + o.name + " is read-only");
            }
            for (Map.Entry<String, String> v : values.entrySet())
                if (v.getValue() == null)
                    record.remove(v.getKey());
                else
                    record.put(v.getKey(), v.getValue());
            if (o.fields.containsKey("WHENMODIFIED"))
                record.put("WHENMODIFIED", now);
            d.rowTag = o.name.toLowerCase(Locale.ROOT);
            d.fields = o.idField.isEmpty() ? List.of("RECORDNO") : List.of("RECORDNO", o.idField);
            d.rows.add(record);
        }
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    /** delete by the object's key field (RECORDNO, or DOCID for the documents); each delete is kept in AUDITHISTORY. */
    private Data delete(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object(IntacctStandIn.text(fn, "object"));
        String keyField = o.fields.values().stream().filter(f -> f.key).map(f -> f.name).findFirst().orElse("RECORDNO");
        List<String> keys = splitList(IntacctStandIn.text(fn, "keys"));
        if (keys.isEmpty())
            throw GatewayError.of("BL01001973", "No keys given to delete from " + o.name);
        Data d = new Data();
        d.rowTag = o.name.toLowerCase(Locale.ROOT);
        d.fields = List.of("RECORDNO");
        for (String k : keys) {
            Map<String, String> r = o.byKey(keyField, k);
            if (r == null)
                throw GatewayError.of("BL01001973", "Could not delete " + o.label + " record " + k + ": no such record");
            o.records.remove(r);
            store.audit(o, k, session.substring(session.indexOf('|') + 1));
            d.rows.add(r);
        }
        d.attrs.put("listtype", "objects");
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    // ---------------------------------------------------------------- helpers

    /** The named fields in canonical form; empty or "*" gives all fields of the object. */
    private static List<String> fieldList(StandInStore.ObjectDef o, List<String> names) throws GatewayError {
        if (names.isEmpty() || names.size() == 1 && names.get(0).equals("*"))
            return new ArrayList<>(o.fields.keySet());
        List<String> fields = new ArrayList<>();
        for (String n : names)
            fields.add(o.field(n).name);
        return fields;
    }

    private static List<String> splitList(String text) {
        List<String> items = new ArrayList<>();
        for (String s : text.split(","))
            if (!s.trim().isEmpty())
                items.add(s.trim());
        return items;
    }

    /** Orders by one field's typed value; nulls go last ascending and first descending. */
    private static Comparator<Map<String, String>> sortOn(StandInStore.FieldDef f, boolean ignoreCase, boolean descending) {
        Comparator<Map<String, String>> c = (a, b) -> {
            String x = a.get(f.name), y = b.get(f.name);
            if (x == null || y == null)
                return x == null ? (y == null ? 0 : 1) : -1;
            @SuppressWarnings("unchecked")
            Comparable<Object> cx = (Comparable<Object>) f.value(x, ignoreCase);
            return cx.compareTo(f.value(y, ignoreCase));
        };
        return descending ? c.reversed() : c;
    }
}
