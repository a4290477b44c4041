// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.Map;
import org.w3c.dom.Element;

/**
 * readByQuery of CREDITCARD (the legacy answer): a card's location and department come as LOCATION and DEPT
 * elements whether the number (LOCATIONNUM, DEPTNUM) or the name was asked for, in the order of the fields asked.
 * Other reads go on as before.
 */
class CreditCardFunctions {
    private final GatewayFunctions.Function plainReadByQuery;

    CreditCardFunctions(GatewayFunctions functions) {
        this.plainReadByQuery = functions.get("readByQuery");
    }

    GatewayFunctions.Data readByQuery(Element fn, String session) throws GatewayError {
        GatewayFunctions.Data d = plainReadByQuery.run(fn, session);
        if (!IntacctStandIn.text(fn, "object").trim().equalsIgnoreCase("CREDITCARD") || d.json || d.xml != null)
            return d;
        StringBuilder x = new StringBuilder();
        for (Map<String, String> row : d.rows) {
            x.append('<').append(d.rowTag).append('>');
            for (String f : d.fields) {
                String element = f.equalsIgnoreCase("LOCATIONNUM") ? "LOCATION" : f.equalsIgnoreCase("DEPTNUM") ? "DEPT" : f;
                x.append('<').append(element).append('>').append(IntacctStandIn.escape(row.get(f))).append("</").append(element).append('>');
            }
            x.append("</").append(d.rowTag).append('>');
        }
        d.xml = x.toString();
        return d;
    }
}
