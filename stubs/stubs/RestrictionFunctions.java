// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * readByQuery of USERRESTRICTION with the fields LOCATIONS and DEPARTMENTS (legacy reads): each record carries
 * its user's locations and departments (from USERRESTRICTIONLIST, named from LOCATION and DEPARTMENT) as
 * LOCATIONS/location/{locationid,locationname} and DEPARTMENTS/department/{departmentid,departmentname} lists.
 * Other reads go on as before.
 */
class RestrictionFunctions {
    private final StandInStore store;
    private final GatewayFunctions.Function plainReadByQuery;

    RestrictionFunctions(GatewayFunctions functions) {
        this.store = functions.store;
        this.plainReadByQuery = functions.get("readByQuery");
    }

    GatewayFunctions.Data readByQuery(Element fn, String session) throws GatewayError {
        Element fields = IntacctStandIn.child(fn, "fields");
        if (!IntacctStandIn.text(fn, "object").trim().equalsIgnoreCase("USERRESTRICTION") || fields == null)
            return plainReadByQuery.run(fn, session);
        List<String> lists = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        for (String f : fields.getTextContent().split(","))
            if (f.trim().equalsIgnoreCase("LOCATIONS") || f.trim().equalsIgnoreCase("DEPARTMENTS"))
                lists.add(f.trim().toUpperCase());
            else if (!f.trim().isEmpty())
                plain.add(f.trim());
        fields.setTextContent(String.join(",", plain));
        GatewayFunctions.Data d = plainReadByQuery.run(fn, session);
        if (lists.isEmpty() || d.json)
            return d;
        StringBuilder x = new StringBuilder();
        for (Map<String, String> row : d.rows) {
            x.append('<').append(d.rowTag).append('>');
            for (String f : d.fields)
                x.append('<').append(f).append('>').append(IntacctStandIn.escape(row.get(f))).append("</").append(f).append('>');
            for (String list : lists)
                appendList(x, list, list.equals("LOCATIONS") ? "location" : "department", row.get("LOGINID"));
            x.append("</").append(d.rowTag).append('>');
        }
        d.xml = x.toString();
        return d;
    }

    private void appendList(StringBuilder x, String list, String item, String loginId) throws GatewayError {
        StandInStore.ObjectDef named = store.object(item.toUpperCase());
        String id = item.toUpperCase() + "ID";
        x.append('<').append(list).append('>');
        for (Map<String, String> entry : store.object("USERRESTRICTIONLIST").records)
            if (entry.get(id) != null && entry.get("LOGINID").equals(loginId)) {
                Map<String, String> r = named.byKey(id, entry.get(id));
                String name = r == null ? null : r.getOrDefault("NAME", r.get("TITLE"));
                x.append('<').append(item).append("><").append(item).append("id>").append(IntacctStandIn.escape(entry.get(id)))
                    .append("</").append(item).append("id><").append(item).append("name>").append(IntacctStandIn.escape(name))
                    .append("</").append(item).append("name></").append(item).append('>');
            }
        x.append("</").append(list).append('>');
    }
}
