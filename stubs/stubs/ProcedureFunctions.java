// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.w3c.dom.Element;

/**
 * The gateway functions behind the driver's procedures and connection start, computed on the store:
 * get_companyprefs (COMPANYPREFERENCES records of an application), update_supdoc and
 * create_supdocfolder (SUPDOC and SUPDOCFOLDER records; a supporting document's attachments are
 * kept here by SUPDOCID), readByQuery/query of SUPDOC (its documents with their attachments, in the
 * legacy list shape), get_list (the keys of an object's records) and readUserFormatting
 * (USERFORMATTING record of a user, by default the signed-in one).
 */
public class ProcedureFunctions {
    private static final AtomicInteger userFormattingReads = new AtomicInteger();

    private final StandInStore store;
    private final Map<String, List<Map<String, String>>> attachments = new LinkedHashMap<>();

    public ProcedureFunctions(StandInStore store) {
        this.store = store;
    }

    /** How many readUserFormatting requests the stand-ins of this JVM answered. */
    public static int userFormattingReads() {
        return userFormattingReads.get();
    }

    GatewayFunctions.Data companyPrefs(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object("COMPANYPREFERENCES");
        String application = fn.getAttribute("application").trim();
        if (application.isEmpty())
            throw GatewayError.of("PL04000055", "get_companyprefs needs an application");
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "companypref";
        d.fields = new ArrayList<>(o.fields.keySet());
        for (Map<String, String> r : o.records)
            if (application.equalsIgnoreCase(r.get("APPLICATION")))
                d.rows.add(r);
        d.attrs.put("listtype", "companypref");
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    GatewayFunctions.Data updateSupDoc(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object("SUPDOC");
        String id = IntacctStandIn.text(fn, "supdocid").trim();
        Map<String, String> doc = o.byKey("SUPDOCID", id);
        if (doc == null)
            throw GatewayError.of("BL01001973", "Supporting document '" + id + "' not found");
        String folder = IntacctStandIn.text(fn, "supdocfoldername");
        if (!folder.isEmpty() && store.object("SUPDOCFOLDER").byKey("NAME", folder) == null)
            throw GatewayError.of("BL01001973", "Supporting document folder '" + folder + "' not found");
        List<Map<String, String>> added = new ArrayList<>();
        for (Element a : IntacctStandIn.children(IntacctStandIn.child(fn, "attachments"), "attachment")) {
            Map<String, String> attachment = new LinkedHashMap<>();
            for (String field : new String[] {"attachmentname", "attachmenttype", "attachmentdata"})
                attachment.put(field, IntacctStandIn.text(a, field));
            if (attachment.get("attachmentname").isEmpty())
                throw GatewayError.of("BL01001973", "An attachment of supporting document '" + id + "' has no name");
            added.add(attachment);
        }
        set(doc, "SUPDOCNAME", IntacctStandIn.text(fn, "supdocname"));
        set(doc, "FOLDER", folder);
        set(doc, "DESCRIPTION", IntacctStandIn.text(fn, "supdocdescription"));
        attachments.computeIfAbsent(id, k -> new ArrayList<>()).addAll(added);
        return new GatewayFunctions.Data();
    }

    GatewayFunctions.Data createSupDocFolder(Element fn, String session) throws GatewayError {
        StandInStore.ObjectDef o = store.object("SUPDOCFOLDER");
        String name = IntacctStandIn.text(fn, "supdocfoldername").trim();
        if (name.isEmpty())
            throw GatewayError.of("BL01001973", "A supporting document folder needs a name");
        if (o.byKey("NAME", name) != null)
            throw GatewayError.of("BL01001973", "Another supporting document folder named '" + name + "' already exists");
        String parent = IntacctStandIn.text(fn, "supdocparentfoldername");
        if (!parent.isEmpty() && o.byKey("NAME", parent) == null)
            throw GatewayError.of("BL01001973", "Supporting document folder '" + parent + "' not found");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("RECORDNO", String.valueOf(o.nextRecordNo()));
        r.put("NAME", name);
        set(r, "DESCRIPTION", IntacctStandIn.text(fn, "supdocfolderdescription"));
        set(r, "PARENTFOLDER", parent);
        o.records.add(r);
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "supdocfolder";
        d.fields = List.of("RECORDNO", "NAME");
        d.rows.add(r);
        return d;
    }

    /** readByQuery or query: of SUPDOC answered here, of any other object by the function given. */
    GatewayFunctions.Function supDocRead(GatewayFunctions.Function other, boolean legacy) {
        return (fn, session) -> {
            if (!"SUPDOC".equalsIgnoreCase(IntacctStandIn.text(fn, "object").trim()))
                return other.run(fn, session);
            StandInStore.ObjectDef o = store.object("SUPDOC");
            Element filter = IntacctStandIn.child(fn, "filter");
            Conditions.Condition where = legacy ? Conditions.parseQuery(IntacctStandIn.text(fn, "query"), o)
                : filter == null || IntacctStandIn.children(filter, null).isEmpty() ? Conditions.ALL : Conditions.parseFilter(filter, o, false);
            StringBuilder xml = new StringBuilder();
            int count = 0;
            for (Map<String, String> r : o.records) {
                if (!Boolean.TRUE.equals(where.test(r)))
                    continue;
                xml.append("<supdoc>");
                for (Map.Entry<String, String> v : r.entrySet())
                    xml.append(element(v.getKey().toLowerCase(Locale.ROOT), v.getValue()));
                xml.append("<attachments>");
                for (Map<String, String> a : attachments.getOrDefault(r.get("SUPDOCID"), List.of())) {
                    xml.append("<attachment>");
                    for (Map.Entry<String, String> v : a.entrySet())
                        xml.append(element(v.getKey(), v.getValue()));
                    xml.append("</attachment>");
                    count++;
                }
                xml.append("</attachments></supdoc>");
            }
            GatewayFunctions.Data d = new GatewayFunctions.Data();
            d.before = "<listtype start=\"0\" end=\"" + (count - 1) + "\" total=\"" + count + "\">supdoc</listtype>";
            d.xml = xml.toString();
            return d;
        };
    }

    GatewayFunctions.Data getList(Element fn, String session) throws GatewayError {
        String object = fn.getAttribute("object").trim();
        StandInStore.ObjectDef o = store.object(object);
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = object.toLowerCase(Locale.ROOT);
        d.fields = List.of("key");
        for (Map<String, String> r : o.records)
            d.rows.add(Map.of("key", r.get(o.idField.isEmpty() ? "RECORDNO" : o.idField)));
        d.attrs.put("listtype", d.rowTag);
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    GatewayFunctions.Data readUserFormatting(Element fn, String session) throws GatewayError {
        userFormattingReads.incrementAndGet();
        String user = IntacctStandIn.text(fn, "userId").trim();
        if (user.isEmpty())
            user = session.substring(session.indexOf('|') + 1);
        Map<String, String> r = null;
        for (Map<String, String> candidate : store.object("USERFORMATTING").records)
            if (user.equalsIgnoreCase(candidate.get("USERID")))
                r = candidate;
        if (r == null)
            throw GatewayError.of("BL01001973", "User '" + user + "' not found");
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "userformatting";
        d.fields = List.of("recordno", "locale", "dateformat", "gmtoffset", "clock");
        Map<String, String> row = new LinkedHashMap<>();
        for (String f : d.fields)
            row.put(f, r.get(f.toUpperCase(Locale.ROOT)));
        d.rows.add(row);
        return d;
    }

    private static void set(Map<String, String> record, String field, String value) {
        if (!value.isEmpty())
            record.put(field, value);
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + IntacctStandIn.escape(value) + "</" + name + ">";
    }
}
