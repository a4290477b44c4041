// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.List;
import java.util.Locale;
import org.w3c.dom.Element;

/**
 * getDimensions of the stand-in: the dimensions of the company, which are the store's objects that are standard
 * dimensions (vendor, customer, department, ...). Registered in GatewayFunctions.
 */
final class DimensionFunctions {
    private static final List<String> STANDARD = List.of("DEPARTMENT", "LOCATION", "PROJECT", "CUSTOMER", "VENDOR",
        "EMPLOYEE", "ITEM", "CLASS", "WAREHOUSE", "TASK", "CONTRACT", "COSTTYPE", "ASSET", "AFFILIATEENTITY");

    private DimensionFunctions() {
    }

    static GatewayFunctions.Data getDimensions(StandInStore store, Element fn) {
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        StringBuilder x = new StringBuilder("<dimensions>");
        int count = 0;
        for (StandInStore.ObjectDef o : store.objects.values()) {
            if (!STANDARD.contains(o.name.toUpperCase(Locale.ROOT)))
                continue;
            count++;
            x.append("<dimension><objectName>").append(IntacctStandIn.escape(o.name)).append("</objectName><objectLabel>")
                .append(IntacctStandIn.escape(o.label)).append("</objectLabel><termLabel>").append(IntacctStandIn.escape(o.label))
                .append("</termLabel><userDefinedDimension>false</userDefinedDimension><enabledInGL>true</enabledInGL></dimension>");
        }
        d.attrs.put("listtype", "dimensions");
        d.attrs.put("count", String.valueOf(count));
        d.xml = x.append("</dimensions>").toString();
        return d;
    }
}
