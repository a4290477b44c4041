package BriteTix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The elements of a legacy document function (create_sotransaction, update_potransaction, create_ictransaction,
 * create_recursotransaction...), in the order the function takes them, by document type and operation.
 */
public class DocumentDefinition {
    private static final String[] SO_CREATE = { "transactiontype", "datecreated", "dateposted", "createdfrom", "customerid",
        "documentno", "origdocdate", "referenceno", "termname", "datedue", "message", "shippingmethod", "shipto", "billto",
        "supdocid", "externalid", "basecurr", "currency", "exchratedate", "exchratetype", "exchrate", "customfields", "state",
        "projectid", "sotransitems", "subtotals" };
    private static final String[] SO_UPDATE = { "datecreated", "dateposted", "referenceno", "termname", "datedue",
        "origdocdate", "message", "shippingmethod", "shipto", "billto", "supdocid", "externalid", "basecurr", "currency",
        "exchratedate", "exchratetype", "exchrate", "customfields", "state", "projectid", "updatesotransitems", "subtotals" };
    private static final String[] PO_CREATE = { "transactiontype", "datecreated", "dateposted", "createdfrom", "vendorid",
        "documentno", "referenceno", "vendordocno", "termname", "datedue", "message", "shippingmethod", "returnto", "payto",
        "supdocid", "externalid", "basecurr", "currency", "exchratedate", "exchratetype", "exchrate", "customfields", "state",
        "projectid", "potransitems", "subtotals" };
    private static final String[] PO_UPDATE = { "datecreated", "dateposted", "referenceno", "vendordocno", "termname",
        "datedue", "message", "shippingmethod", "returnto", "payto", "supdocid", "externalid", "basecurr", "currency",
        "exchratedate", "exchratetype", "exchrate", "customfields", "state", "projectid", "updatepotransitems", "subtotals" };
    private static final String[] IC_CREATE = { "transactiontype", "datecreated", "createdfrom", "documentno", "referenceno",
        "message", "externalid", "basecurr", "customfields", "state", "ictransitems" };
    private static final String[] IC_UPDATE = { "datecreated", "referenceno", "message", "externalid", "basecurr",
        "customfields", "state", "updateictransitems" };
    private static final String[] RECURSO = { "customerid", "transactiontype", "datecreated", "documentno", "referenceno",
        "termname", "message", "shippingmethod", "shipto", "billto", "externalid", "basecurr", "currency", "exchratetype",
        "customfields", "projectid", "startdate", "ending", "modenew", "interval", "recursotransitems" };

    private final Map<String, Integer> fields = new LinkedHashMap<>();

    public DocumentDefinition(String documentType, String operation) {
        boolean update = StringUtil.equalsIgnoreCase(operation, "update");
        String[] names;
        if (StringUtil.equalsIgnoreCase(documentType, "PODOCUMENT")) {
            names = update ? PO_UPDATE : PO_CREATE;
        } else if (StringUtil.equalsIgnoreCase(documentType, "INVDOCUMENT")) {
            names = update ? IC_UPDATE : IC_CREATE;
        } else if (StringUtil.equalsIgnoreCase(documentType, "SORECURDOCUMENT")) {
            names = RECURSO;
        } else {
            names = update ? SO_UPDATE : SO_CREATE;
        }
        for (String name : names) {
            fields.put(name, fields.size());
        }
    }

    /** The element names (lower case) with their positions. */
    public Map<String, Integer> getFields() {
        return fields;
    }
}
