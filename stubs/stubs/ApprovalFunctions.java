// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * getApprovalHistory (the approval steps of a purchasing document, from POAPPROVALHISTORY) and get_applications
 * (the company's applications, from APPLICATION) of the stand-in.
 */
class ApprovalFunctions {
    private final StandInStore store;

    ApprovalFunctions(StandInStore store) {
        this.store = store;
    }

    GatewayFunctions.Data approvalHistory(Element fn, String session) throws GatewayError {
        if (!IntacctStandIn.text(fn, "module").trim().equalsIgnoreCase("purchasing"))
            throw GatewayError.of("BL01001973", "Approval history is kept for the purchasing module only");
        String docId = IntacctStandIn.text(fn, "docid").trim();
        if (docId.isEmpty())
            throw GatewayError.of("BL01001973", "A docid is required");
        GatewayFunctions.Data d = rows(store.object("POAPPROVALHISTORY"), "poapprovalhistory");
        d.rows.removeIf(r -> !docId.equals(r.get("DOCID")));
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    /** The names of the applications the company subscribes to, each as the text of an application element. */
    GatewayFunctions.Data applications(Element fn, String session) throws GatewayError {
        StringBuilder x = new StringBuilder();
        int count = 0;
        for (Map<String, String> r : store.object("APPLICATION").records)
            if ("true".equals(r.get("SUBSCRIBED"))) {
                x.append("<application>").append(IntacctStandIn.escape(r.get("NAME"))).append("</application>");
                count++;
            }
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.xml = x.toString();
        d.attrs.put("listtype", "application");
        d.attrs.put("count", String.valueOf(count));
        return d;
    }

    private static GatewayFunctions.Data rows(StandInStore.ObjectDef o, String rowTag) {
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = rowTag;
        d.fields = new ArrayList<>(o.fields.keySet());
        for (Map<String, String> r : o.records)
            d.rows.add(r);
        d.attrs.put("listtype", rowTag);
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }
}
