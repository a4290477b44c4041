package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds Intacct API read requests for objects with line items and turns the
 * results into item list XML.
 *
 * <p>Each supported object name is registered once as an {@link ObjectDescriptor}
 * in the static block below.
 *
 * @see ObjectDescriptor
 * @see DescriptorBuilder
 */
public class QueryBuilder {

    private final Connection session;
    private final RequestFormatter    formatter;
    private final boolean         returnXml;
    /** Parameters copied into every request. */
    private final UpdateSink   authParams;

    /** Named object descriptors. */
    private static final Hashtable REGISTRY = new Hashtable();

    static {
        createDescriptor("TIMESHEET").lineItem("TIMESHEETENTRY").listElement("TIMESHEETENTRIES")
                .keyField("Timesheetkey").register();
        createDescriptor("GLBATCH").lineItem("GLENTRY").listElements("GLENTRIES", "ENTRIES").keyField("Batchno").register();
        createDescriptor("SODOCUMENT").lineItem("SODOCUMENTENTRY").listElement("SODOCUMENTENTRIES").keyField("DOCHDRID").register();
        createDescriptor("ALLOCATION").lineItem("ALLOCATIONENTRY").listElement("ALLOCATIONENTRIES").keyField("recordno").register();
        createDescriptor("APBILL").lineItem("APBILLITEM").listElement("APBILLITEMS").keyField("RecordKey").register();
        createDescriptor("GLBUDGETHEADER").lineItem("GLBUDGETITEM").listElement("GLBUDGETITEMS").keyField("BudgetKey").register();
        createDescriptor("APPYMT").lineItem("APPYMTDETAIL").listElement("APPYMTDETAILS").keyField("Paymentkey").register();
        // ARPYMT is the only object with two line items and preventCaseChange.
        createDescriptor("ARPYMT").lineItems("ARPYMTDETAIL", "ARPYMTENTRY").listElements("ARPYMTDETAILS", "ARPYMTENTRIES")
                .keyField("Paymentkey").preventCaseChange().register();
        createDescriptor("APADJUSTMENT").lineItem("APADJUSTMENTITEM").listElements("APADJUSTMENTITEM", "APADJUSTMENTITEMS")
                .keyField("Recordkey").register();
        createDescriptor("PODOCUMENT").lineItem("PODOCUMENTENTRY").listElement("PODOCUMENTENTRIES").register();
        createDescriptor("PJESTIMATE").lineItem("PJESTIMATEENTRY").listElements("PJESTIMATEENTRIES", "ENTRIES").register();
        createDescriptor("ARADVANCE").lineItem("ARADVANCEITEM").listElement("ARADVANCEITEMS").register();
        // ARINVOICE keeps the table-name case when building the read path.
        createDescriptor("ARINVOICE").lineItem("ARINVOICEITEM").listElement("ARINVOICEITEMS").
                itemTags("ARINVOICE", "ARINVOICEITEM").keepTableCase().register();
    }

    private static DescriptorBuilder createDescriptor(final String objName) {
        return new DescriptorBuilder(objName);
    }

    static void register(final ObjectDescriptor descriptor) {
        REGISTRY.put(StringUtil.toUpper(descriptor.name), descriptor);
    }

    private static ObjectDescriptor findDescriptor(final String objName) {
        // An empty or null name finds nothing.
        if (StringUtil.isEmpty(objName)) return null;
        return (ObjectDescriptor) REGISTRY.get(StringUtil.toUpper(objName));
    }

    public static boolean isRegistered(final String objName) {
        return findDescriptor(objName) != null;
    }

    QueryBuilder(final Connection connection, final ConnectionSettings params) throws DataException {
        this.session = connection;
        this.formatter = new RequestFormatter(params);
        // Results come back as XML unless ReturnFormatAsXML is set to false.
        this.returnXml = StringUtil.toBoolean(params.get("ReturnFormatAsXML"), true);
        this.authParams = new AuthParamsBuilder(connection, params).build();
    }

    /**
     * Builds a query based on the given object name.
     *
     * @param objectName name of the object for generating the query
     * @param filters container for getting field filters
     * @param isMultiEdit flag to decide multi or single edit
     * @param keyField name of the key field by which the query should be filtered
     * @return xml formatted item list
     */
    protected String buildQuery(final String objectName, final UpdateSink filters,
                                final boolean isMultiEdit, final String keyField) throws DataException {
        // Unregistered objects give null instead of a query.
        final ObjectDescriptor key = findDescriptor(objectName);
        if (key == null) {
            return null;
        }
        final String tableName = key.tableName.select(isMultiEdit);
        final String rootTag = key.rootTag.select(isMultiEdit);
        // readByQuery is used only for multi-edit on objects registered with a key field; every
        // other case uses read.
        final boolean searchByRecordId = isMultiEdit && !StringUtil.isEmpty(key.keyField);
        final String valueFilter = this.resolveRecordKey(objectName, filters, keyField, searchByRecordId);

        final Hashtable<String, String> fieldsMap = buildColumnMap(CriteriaHelper.loadColumns(
                this.session, tableName));

        // comma separated list of the mapped column names
        final String columnsMap = joinValues(fieldsMap);

        final Row requestParams = this.session.createSink();
        StringUtil.copyParams(this.authParams, requestParams, false);
        String stringData = null;
        if (searchByRecordId) {
            // The value is escaped before quoting; a null value becomes the text "null". For
            // example, O'Brien becomes O\'Brien.
            final String querySpec = key.keyField + " = '" + escapeQueryLiteral(valueFilter) + "'";
            stringData = buildReadByQuery(tableName, querySpec, filterFields(fieldsMap), this.returnXml);
            requestParams.set("data", this.formatter.format(requestParams, stringData));
            requestParams.set("tablename", tableName);
        } else {
            final String tableContext = key.tableContext.select(isMultiEdit);
            final String readTarget = key.keepTableCase ? tableName : StringUtil.toLower(tableName);
            stringData = buildRead(objectName, valueFilter);
            requestParams.set("data", this.formatter.format(requestParams, stringData));
            // The path is built as object/context/table, with the object always in lower case.
            requestParams.set("tablename", StringUtil.toLower(objectName) + "/" + tableContext + "/" + readTarget);
            if (isMultiEdit && key.preventCaseChange) {
                requestParams.set("preventCaseChange", "true");
            }
        }
        requestParams.set("pushedrows", "0");
        requestParams.set("limit", "-1");

        // Set before fetching so the result handler can map the columns.
        this.session.setAttribute("columnsMap", fieldsMap);

        UpdateSink[] resultParms = this.session.execute(new PagedQueryResult(), requestParams);
        // convert the returned records to an item list string (e.g. <ARINV_ItemList><ARINV>......columns......</ARINV></ARINV_ItemList>)
        return buildItemList(rootTag, resultParms, columnsMap);
    }

    /**
     * Resolves the filter value used to locate the root entity:
     * when searching by record id, ALLOCATION uses {@code recordno} and other objects use
     * the named {@code keyField}; otherwise {@code recordno} is used
     * if present and else the named {@code keyField}.
     */
    private String resolveRecordKey(final String objectName, final UpdateSink filters,
                                    final String keyField, final boolean searchByRecordId) throws DataException {
        if (searchByRecordId) {
            if (StringUtil.equalsIgnoreCase(objectName, "ALLOCATION")) {
                // ALLOCATION searches by recordno, whatever keyField is passed in.
                return filters.get("recordno");
            }
            return filters.get(keyField);
        }
        // Outside search-by-record-id, recordno takes precedence over keyField.
        return filters.get("recordno") != null
                ? filters.get("recordno")
                : filters.get(keyField);
    }

    /** Escapes backslashes and single quotes for use inside a quoted query literal. */
    static String escapeQueryLiteral(final String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Converts the values of the field map into CSV form. */
    private static String joinValues(final Hashtable<String, String> fieldsMap) {
        final String[] keys = StringUtil.keysOf(fieldsMap);
        final ArrayList values = new ArrayList();

        for (int i = 0; i < keys.length; i++) {
            // Column names are upper-cased, so item-list tags come out in upper case.
            values.add(StringUtil.toUpper(fieldsMap.get(keys[i])));
        }
        return StringUtil.join(",", values);
    }

    /** Returns the comma-separated list of field names, skipping dotted and custom fields. */
    public static String filterFields(final Hashtable<String, String> fieldsMap) {
        final String[] keys = StringUtil.keysOf(fieldsMap);
        final ArrayList values = new ArrayList();

        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            // Skips dotted names and CUSTOMFIELDS, in any case.
            if (!StringUtil.contains(key, ".", false)
                    && !StringUtil.equalsIgnoreCase(key, "CUSTOMFIELDS")) {
                values.add(key);
            }
        }
        return StringUtil.join(",", values);
    }

    public static Hashtable<String, String> toColumnsMap(final FieldMap metadata) throws DataException {
        return buildColumnMap(metadata);
    }

    public static String readRecordNo(final String rootTag, final UpdateSink[] parameters, final String fieldList) throws DataException {
        return buildItemList(rootTag, parameters, fieldList);
    }

    public static String extractAggregate(final String rootTag, final UpdateSink[] parameters, final String fieldList) throws DataException {
        return buildItemList(rootTag, parameters, fieldList);
    }

    public static String buildQuery(final String objectName, final String querySpec, final String fieldList, final boolean returnXml) throws DataException {
        return buildReadByQuery(objectName, querySpec, fieldList, returnXml);
    }

    /** Builds a hashtable mapping internal field names to lower-case column names. */
    public static Hashtable<String, String> buildColumnMap(final FieldMap metadata) throws DataException {
        final Hashtable result = new Hashtable();

        for (int i = 0; i < metadata.getColumnCount(); i++) {
            String internalName = metadata.getColumn(i).getProperty("other:internalname");
            // Uses the column name when no internal name is set; the value is always the
            // lower-cased column name.
            if (StringUtil.isEmpty(internalName)) {
                internalName = metadata.getColumnName(i);
            }
            result.put(internalName, StringUtil.toLower(metadata.getColumnName(i)));
        }
        return result;
    }

    /**
     * Builds the readByQuery request body.
     * @param objectName table to query (e.g. GLENTRY, SODOCUMENT).
     * @param querySpec query expression such as {@code RECORD_KEY = '12345'}.
     * @param fieldList comma-separated fields (e.g. <code>f1, f2</code>).
     * @param returnXml true to return XML; false for JSON.
     * @return the read-by-query request string.
     * @throws DataException on failure
     */
    public static String buildReadByQuery(final String objectName, final String querySpec,
                                          final String fieldList, final boolean returnXml) throws DataException {
        final PathDocument requestXml = new PathDocument();

        requestXml.setIndented(false);
        final String xmlPrefix = "readByQuery[0]/";
        requestXml.setValue(xmlPrefix + "object", objectName, false);
        requestXml.setValue(xmlPrefix + "fields", fieldList, false);
        requestXml.setValue(xmlPrefix + "query", querySpec, false);
        // Page size is fixed at 1000 records.
        requestXml.setValue(xmlPrefix + "pagesize", "1000", false);
        requestXml.setValue(xmlPrefix + "returnFormat",
                returnXml ? "xml" : "json", false);
        return requestXml.toString();
    }

    public static String buildRead(final String objectName, final String recordKeys) throws DataException {
        final PathDocument requestXml = new PathDocument();
        final String xmlPrefix;

        requestXml.setIndented(false);
        xmlPrefix = "read[0]/";
        requestXml.setValue(xmlPrefix + "object", StringUtil.toLower(objectName), false);
        requestXml.setValue(xmlPrefix + "keys", recordKeys, false);
        // Requests every field.
        requestXml.setValue(xmlPrefix + "fields", "*", false);
        return requestXml.toString();
    }

    /**
     * Converts the returned records to an item list string (e.g. <ARADVANCE_ItemList><ARADVANCE><CUSTOMERNAME>....)
     */
    public static String buildItemList(final String rootTag, final UpdateSink[] parameters, final String fieldList) throws DataException {
        final String[] fields = StringUtil.splitValues(fieldList, true);
        final StringBuilder strBuilder = new StringBuilder();
        String value;

        strBuilder.append("<").append(rootTag).append("_ItemList>\r\n");
        for (int i = 0; i < parameters.length; i++) {
            strBuilder.append("  <").append(rootTag).append(">");
            for (int j = 0; j < fields.length; j++) {
                final String field = fields[j];
                value = parameters[i].get(field);
                // Missing values become empty elements and the rest are XML-escaped. Field names
                // are used as tags without escaping.
                value = (value == null) ? "" : StringUtil.escapeXml(value);
                strBuilder.append("\r\n    <").append(field).append(">").append(value).append("</").append(field).append(">");
            }
            strBuilder.append("\r\n  </").append(rootTag).append(">\r\n");
        }
        strBuilder.append("</").append(rootTag).append("_ItemList>");
        return strBuilder.toString();
    }
}
