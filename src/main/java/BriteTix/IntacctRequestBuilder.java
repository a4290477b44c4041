/*
 * Builds the XML request documents sent to a remote accounting web API from parsed SQL statements,
 * and writes per-row outcomes back to a temporary result store. initialize must run first: it
 * reads the connection settings and the parsed query, settles legacy versus newer function syntax,
 * fills requestParams, and through initQuery loads column metadata and creates the FilterBuilder
 * that supplies criteria, field and sort lists. Single statements go through buildRequestEnvelope,
 * which joins buildControl, buildAuthentication and the function body that buildFunction picks by
 * operation name. Bulk statements go through buildRequests and buildBulkOperations, which read
 * rows from a temp table and batch function calls into envelopes. Each function's control id is
 * mapped to its row key in deleteKeyMap so responses can be matched back to rows.
 */
package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class IntacctRequestBuilder {
    private final String deleteSupdocFolderTemplate = "<delete_supdocfolder  key=\"{0}\"></delete_supdocfolder >";
    /**
     * INSERT and UPDATE on these objects are rejected by validateOperation whatever the legacy
     * setting, before any body is built.
     */
    private static final String[] unsupportedTables = { "ARADJUSTMENT", "EXPENSEADJUSTMENTS", "SODOCUMENTPARAMS", "APADJUSTMENT", "PODOCUMENTPARAMS"
    };
    /**
     * Rejected by validateOperation for INSERT only when the newer syntax is in use; the error
     * tells the user to switch UseLegacy on.
     */
    public static final String[] insertUnsupportedTables = { "CHANGEREQUESTENTRY", "CONTRACTBILLINGSCHEDULEENTRY", "EXPENSEADJUSTMENTS", "EEXPENSES", "ARAdjustment"
    };
    /**
     * Rejected by validateOperation for UPDATE only when the newer syntax is in use, with the same
     * advice to turn UseLegacy on.
     */
    public static final String[] updateUnsupportedTables = { "BANKACCTTXNFEED", "EXCHANGERATE", "USERROLES", "GCBOOKELIMACCOUNT", "GCBOOKENTITY", "CHANGEREQUESTENTRY", "CONTRACTITEMPRICELIST", "GENINVOICEPREVIEW", "GENINVOICERUN", "CONTRACTMEABUNDLE", "EXPENSEADJUSTMENTS", "EEXPENSES", "RECURGLACCTALLOCATION", "INVDOCUMENT"
    };
    private static final String[] glRelatedTables = { "ALLOCATION", "GENINVOICEPREVIEW", "GLACCTGRP", "GLBUDGETHEADER", "PJESTIMATE " };
    private static final String[] glRelatedTablesCopy = { "ALLOCATION", "GENINVOICEPREVIEW", "GLACCTGRP", "GLBUDGETHEADER", "PJESTIMATE " };
    public static final String[] readOnlyTables = { "EXCHANGERATE", "USERROLES", "CONTRACTBILLINGSCHEDULEENTRY", "GENINVOICEPREVIEW", "GENINVOICERUN", "CONTRACTMEABUNDLE" };
    public static final String[] documentTables = { "PODOCUMENT", "SODOCUMENT", "INVDOCUMENT", "GLACCOUNTBALANCE" };
    /**
     * Header-level document objects whose requests carry a document type (docparid). Membership
     * drives addDocParid, isDocumentTable, the first rename block of mapFieldName, the
     * LIST_COLUMNS inspect and lookup forms, and the legacy allow-list in validateOperation.
     */
    public static final String[] docParidTables = { "SODOCUMENT", "PODOCUMENT", "INVDOCUMENT", "SODOCUMENTSUBTOTALS", "PODOCUMENTSUBTOTALS", "INVDOCUMENTSUBTOTALS", "SORECURDOCUMENT" };
    /**
     * Line-item counterparts of the document objects; in legacy LIST_COLUMNS their inspect name
     * gets " Detail" appended to the document type.
     */
    private static final String[] docParidEntryTables = { "SODOCUMENTENTRY", "PODOCUMENTENTRY", "INVDOCUMENTENTRY" };
    /**
     * Objects that getTableKind reports as kind 2, the invoice shape that buildRows writes with a
     * key attribute, custom fields, bill-to contact and date parts.
     */
    public static final String[] arInvoiceTables = { "ARINVOICE" };
    /**
     * Objects that getTableKind reports as kind 1; buildTablePath appends their upper-cased name,
     * and buildRows writes their key columns under the unmodified internal name. Only membership
     * is tested, so repeated entries change nothing.
     */
    public static final String[] batchTables = { "TIMESHEET", "GLBATCH", "SODOCUMENT", "ALLOCATION", "APBILL", "GLBUDGETHEADER", "APRECURBILL", "ARADJUSTMENT", "ARRECURINVOICE", "BANKFEE", "CCTRANSACTION", "CHARGEPAYOFF", "CREDITCARDFEE", "DEPOSIT", "FUNDSTRANSFER", "OTHERRECEIPTS", "PJESTIMATE", "CONTRACTBILLINGSCHEDULE", "GENINVOICEPREVIEW", "EXPENSEADJUSTMENTS", "GLBATCH","ALLOCATION", "INVDOCUMENT", "VENDOR", "GLACCTGRP" , "", "", "ARADVANCE"};
    /**
     * Objects that getTableKind reports as kind 3; buildRows requires MemberFilters and SortField
     * on their rows and expands the MemberFilters XML through addMemberFilters.
     */
    public static final String[] vendorGroupTables = { "Vendorgroup" };
    // The group objects whose MEMBERFILTERS, SORTFIELD and CONDITIONTYPE columns are reserved (FilterBuilder).
    public static final String[] reservedKeyObjects = vendorGroupTables;
    /**
     * Filled lazily by mapObjectName on first use; maps a lower-cased object name to the suffix
     * used after "_" in kind-2 table paths.
     */
    public static final Hashtable<String, String> objectNameMap;
    /**
     * Field names whose values buildGlTransaction and the invoice branch of buildRows rewrite as
     * nested year, month and day elements instead of a flat date string.
     */
    protected static final String[] dateFields;
    /**
     * Sender identity placed in the control block; buildAuthentication and buildRequestFull copy
     * it, with the password encrypted, into requestParams when both senderid and senderpassword
     * are empty there.
     */
    protected static String senderId;
    protected static String senderPassword;
    protected final Vector<Row> pendingRows = new Vector<Row>();
    /**
     * Column definitions of objectName, loaded in initQuery; the source of key flags, internal
     * names, SQL types and pseudo-column markers used throughout body building.
     */
    protected FieldMap columnMetadata;
    /**
     * Table metadata loaded only when the row sink is the list-columns sink and the table is a
     * document table; the LIST_COLUMNS path of buildRequestFull reads docparid and docparidtable
     * from it.
     */
    protected TableInfo listColumnsSource;
    protected String objectName;
    /**
     * Created in initQuery; it stays null when the query is empty, so the SELECT, GETDELETED,
     * INSERT, UPDATE and DELETE bodies require a non-empty parsed query.
     */
    protected FilterBuilder queryBuilder = null;
    protected Connection requestContext = null;
    /**
     * Request-level settings row (credentials, flags, docparid, uselegacy); created once in
     * initialize unless a subclass has already assigned it.
     */
    protected Row requestParams = null;
    protected ParsedQuery query = null;
    protected String reportingPeriodName;
    protected String applicationName;
    /**
     * Statement type taken from the query in initQuery; stays null when there is no query, in
     * which case getOperationName yields "".
     */
    private StatementType queryType;
    private ConnectionSettings connection = null;
    private TempStore tempStore = null;
    private ResultCursor tempTable = null;
    /**
     * Names of the key column and of the delete-key column, filled by loadKeyColumns; writeResults
     * uses them as result column names, and the INSERT and UPDATE paths read the row key through
     * primaryKeyName.
     */
    protected String primaryKeyName = "";
    protected String deleteKeyName = "";
    private DateTime startDate;
    private DateTime endDate;
    /**
     * First row index of a query page; computed once by startOffset and reused by later SELECT
     * bodies built by the same instance.
     */
    private String offset = "";
    private String offsetXml = "";
    /**
     * Internal column name mapped to lower-cased column name, filled once by loadColumns; because
     * it is never cleared, the first table loaded decides the columns of every later readItemList.
     */
    private final Hashtable<String, String> columnMap = new Hashtable<String, String>();
    private final Hashtable<String, String> valueMap = new Hashtable<String, String>();
    /**
     * Entries of the form "COLUMN,function" from extractOrderColumns; buildSelectQuery renders
     * each inside the select element.
     */
    private ArrayList<String> orderColumns = new ArrayList<String>();
    /**
     * Name of the pseudo-column carrying child line items as XML; SELECT bodies drop it from
     * requested fields, and write bodies expand it into a nested list.
     */
    public static String itemAggregateName;
    public static String subtotalAggregateName;
    public boolean includeDetailAggregate = false;
    public boolean includeItemDetails = false;
    /**
     * Chooses between the legacy function set (readByQuery, inspect, create_* forms) and the newer
     * one (query, lookup). Envelope builders reload it from requestParams, so the value written
     * there in initialize is the one that counts.
     */
    public boolean useLegacy;
    /**
     * When true, GL batch updates fetch the batch's existing entries through readItemList and
     * merge them with the supplied ones before sending.
     */
    public boolean includeGlEntries = true;
    /**
     * Shared two-column metadata for deleted-record keys, filled on the first call to
     * getKeyMetadata.
     */
    private static final FieldMap keyMetadata;
    /**
     * Per-instance count of how often each hash prefix has been issued by makeControlId, so
     * repeated bodies still get distinct control ids.
     */
    private final Hashtable<String, Integer> controlIdCounts = new Hashtable<String, Integer>();
    /**
     * Control id mapped to the key of the row that function acts on, filled by
     * buildRequestEnvelope and buildRequests so each function result can be traced to its row.
     */
    protected Hashtable<String, String> deleteKeyMap = new Hashtable<String, String>();

    /**
     * Later rules override earlier ones for useLegacy: it starts from the connection's uselegacy,
     * is forced true for balance and trial-balance sources and for Company, then forced false for
     * an UPDATE on GLBatch. For example uselegacy=true with UPDATE GLBatch ends as false.
     */
    public void initialize(final Connection context) throws DataException {
        this.requestContext = context;
        this.connection = (ConnectionSettings) context.getParam("connection");
        this.query = (ParsedQuery) this.requestContext.getParam("query");
        this.useLegacy = Utils.toBoolean(this.connection.get("uselegacy"), false);
        this.includeGlEntries = Utils.toBoolean(this.connection.get("IncludeGLEntries"), true);
        if (this.query != null && this.query.getSource() != null && this.query.getSource().getRoot() != null && (Utils.equalsIgnoreCase(this.query.getSource().getRoot().getName(), "GLAccountBalance") || Utils.equalsIgnoreCase(this.query.getSource().getRoot().getName(), "AccountBalance") || Utils.equalsIgnoreCase(this.query.getSource().getRoot().getName(), "trialbalance"))) {
            this.useLegacy = true;
        } else if (!Utils.isEmpty(context.getString("tablename")) && (Utils.equalsIgnoreCase(context.getString("tablename"), "GLAccountBalance") || Utils.equalsIgnoreCase(context.getString("tablename"), "trialbalance"))) {
            this.useLegacy = true;
        }
        if (Utils.equalsIgnoreCase(context.getString("table"), "Company") || Utils.equalsIgnoreCase(context.getString("tablename"), "Company")) {
            this.useLegacy = true;
        }
        if (this.query != null && this.query.getSource() != null && this.query.getSource().getRoot() != null && Utils.equalsIgnoreCase(this.query.getSource().getRoot().getName(), "GLBatch") && this.query.getType() == StatementType.UPDATE) {
            this.useLegacy = false;
        }
        // A requestParams already set by a subclass is kept, and the method and content type below
        // overwrite whatever it held under those names.
        if (this.requestParams == null) {
            this.requestParams = context.createSink();
        }
        this.requestParams.set("method", "POST");
        // Caller parameters are copied in before RequestDefaults and before uselegacy is written,
        // so the legacy decision made above is what ends up in the row.
        Utils.applyParams(context.getParams(), this.requestParams, false);
        RequestDefaults.apply(context, this.requestParams);
        this.requestParams.set("uselegacy", this.useLegacy + "");
        this.requestParams.set("contenttype", "x-intacct-xml-request");
        this.includeDetailAggregate = Utils.toBoolean(this.connection.get("IncludeDetailAggregate"), false);
        this.includeItemDetails = Utils.toBoolean(this.connection.get("IncludeItemDetails"), false);
        this.requestParams.set("IncludeDetailAggregate", this.includeDetailAggregate + "");
        this.requestParams.set("IncludeItemDetails", this.includeItemDetails + "");
        // initQuery runs after requestParams exists because its GLBatch branch writes uselegacy
        // into it.
        this.initQuery();
        // Only the list-columns sink needs listColumnsSource, and only document tables have the
        // docparid metadata that buildRequestFull reads from it.
        if ("intacctadoListColumns".equals(this.requestContext.getRowSink().get("@name"))) {
            final String tableName = this.requestContext.getParams().get("tablename");
            if (isDocumentTable(tableName)) {
                this.listColumnsSource = CriteriaHelper.loadTable(this.requestContext, tableName, true);
            }
        }
    }

    /** The function body a subclass builds for its own request (a document write, a report...); the base builds its bodies in buildFunction. */
    public String prepareQuery() throws DataException {
        return "";
    }

    /**
     * Sets queryType, objectName, columnMetadata and queryBuilder from the parsed statement.
     * SELECT, UPDATE, DELETE and INSERT also collect order columns; GETDELETED skips them. Any
     * other statement type fails with error 393220.
     */
    private void initQuery() throws DataException {
        // An empty query leaves every derived field unset, which only operations that do not touch
        // the builder can tolerate.
        if (this.query == null || this.query.isEmpty()) {
            return;
        }
        this.queryType = this.query.getType();
        if (this.queryType == StatementType.SELECT || this.queryType == StatementType.UPDATE || this.queryType == StatementType.DELETE || this.queryType == StatementType.INSERT) {
            this.objectName = this.query.getSource().getTableName();
            // AccountBalanceByDimensions is only served by the legacy functions, so the flag is
            // switched here; this branch does not write requestParams, unlike the GLBatch branch
            // below.
            if (Utils.equalsIgnoreCase(this.objectName, "AccountBalanceByDimensions")) {
                this.useLegacy = true;
            }
            // GLBatch updates are forced to the newer syntax, and the value is written back to
            // requestParams because buildRequestEnvelope reloads useLegacy from there.
            if (Utils.equalsIgnoreCase(this.objectName, "glbatch") && this.queryType == StatementType.UPDATE) {
                this.useLegacy = false;
                this.requestParams.set("uselegacy", this.useLegacy + "");
            }
            this.columnMetadata = CriteriaHelper.loadColumns(this.requestContext, this.objectName);
            this.orderColumns = this.extractOrderColumns(this.query.getSource().getFields());
            this.queryBuilder = new FilterBuilder(this.query.getSource(), this.columnMetadata, this.queryType);
            // The builder gets the final legacy flag: legacy criteria go as text into
            // readByQuery's query element, otherwise the criteria are XML that buildSelectQuery
            // wraps in a filter element.
            this.queryBuilder.setSqlMode(this.useLegacy);
            this.queryBuilder.setObjectName(this.objectName);
        }
        else if (this.queryType == StatementType.GETDELETED) {
            this.objectName = this.query.getSource().getTableName();
            this.columnMetadata = CriteriaHelper.loadColumns(this.requestContext, this.objectName);
            this.queryBuilder = new FilterBuilder(this.query.getSource(), this.columnMetadata, this.queryType);
            this.queryBuilder.setSqlMode(this.useLegacy);
            this.queryBuilder.setObjectName(this.objectName);
        }
        else {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "'{0}' statement is not supported.", this.queryType.toString());
        }
    }

    /**
     * Copies the schema's document type into requestParams.docparid, but only for document or
     * document-entry tables and only when the context holds a non-empty _schemadocparid; otherwise
     * docparid keeps its previous value.
     */
    private void addDocParid(final String tableName) throws DataException {
        if ((indexOf(IntacctRequestBuilder.docParidTables, tableName, false) > -1 || indexOf(IntacctRequestBuilder.docParidEntryTables, tableName, false) > -1) && !Utils.isEmpty(this.requestContext.getString("_schemadocparid"))) {
            this.requestParams.set("docparid", this.requestContext.getString("_schemadocparid"));
        }
    }

    /**
     * Shortcut with no table, filter or paging; the page size of -1 reaches the pagesize element
     * unchanged in SELECT bodies.
     */
    public String buildRequest(final String operation) throws DataException {
        return this.buildRequestWithPage(operation, "", "", -1);
    }

    /**
     * Used by loadColumns to build a LIST_COLUMNS request for one table.
     */
    public String buildRequestWithFilter(final String operation, final String tableName) throws DataException {
        return this.buildRequestWithPage(operation, tableName, "", -1);
    }

    public String buildRequestWithPage(final String operation, final String tableName, final String filter, final int pageSize) throws DataException {
        return this.buildRequestEnvelope(operation, tableName, filter, pageSize, "", "", "");
    }

    /**
     * Variant that builds only SELECT and LIST_COLUMNS bodies, addressing the object named by the
     * table metadata's docparidtable instead of tableName. The function's control id is always
     * empty here and nothing is added to deleteKeyMap; for any other operation the function body
     * stays empty.
     */
    public String buildRequestFull(final String operation, final String tableName, final String filter, final int pageSize, final String resultId, final String filter2, final String filter3) throws DataException {
        this.useLegacy = Utils.toBoolean(this.requestParams.get("uselegacy"), true);
        String functionBody = "";
        final String[] tableParts = Utils.split(tableName, "_");
        if (!operation.equalsIgnoreCase("LIST_COLUMNS")) {
            if (operation.equalsIgnoreCase("SELECT")) {
                // The document type and its table come from the table metadata and are also stored
                // on requestParams for the response handling that reads them.
                final String docParid = CriteriaHelper.loadTable(this.requestContext, this.objectName, true).get("other:docparid");
                final String docParidTable = CriteriaHelper.loadTable(this.requestContext, this.objectName, true).get("other:docparidtable");
                this.requestParams.set("other:docparidtable", docParidTable);
                this.requestParams.set("other:docparid", docParid);
                // An empty filter means a first page; a non-empty one means a continuation,
                // answered with readMore by object or by resultId.
                if (Utils.isEmpty(filter)) {
                    final String docParidValue = this.resolveDocParid(docParid, docParidTable);
                    this.addDocParid(tableName);
                    this.queryBuilder.initCriteria();
                    String criteria = filter2;
                    // Caller-supplied criteria (filter2) and field list (filter3) override the
                    // ones the builder derives from the statement.
                    if (Utils.isEmpty(filter2)) {
                        criteria = this.queryBuilder.getCriteria();
                    }
                    final ArrayList<String> entryNames = new ArrayList<String>();
                    final ArrayList<String> excludedColumns = new ArrayList<String>();
                    String fieldList = filter3;
                    if (Utils.isEmpty(filter3)) {
                        fieldList = this.queryBuilder.getFieldList();
                    }
                    for (final String element : Utils.splitValues(fieldList, true)) {
                        entryNames.add(element);
                    }
                    // With detail aggregates on, the key column is added so child items can be
                    // tied to their parent, but only when the table has a child entry name.
                    if (this.includeDetailAggregate && !entryNames.contains(this.getKeyColumn().getName().toUpperCase()) && !Utils.isEmpty(this.toTableName(tableName))) {
                        entryNames.add(this.getKeyColumn().getName().toUpperCase());
                    }
                    excludedColumns.add(IntacctRequestBuilder.itemAggregateName);
                    excludedColumns.add(IntacctRequestBuilder.subtotalAggregateName);
                    if (isDocumentTable(this.objectName)) {
                        excludedColumns.add("CUSTOMFIELDS");
                    }
                    if (this.useLegacy && Utils.equalsIgnoreCase(this.objectName, "Item")) {
                        excludedColumns.add("WarehouseInfo");
                    }
                    // Aggregate pseudo-columns never go to the API as plain fields, and document
                    // custom fields are also dropped here.
                    removeColumns(entryNames, excludedColumns);
                    final String pageSizeText = Utils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize });
                    // The offset is fixed on the first page and reused, so later calls on the same
                    // instance keep the same starting row.
                    if (Utils.isEmpty(this.offset)) {
                        this.offset = this.startOffset();
                    }
                    this.offsetXml = Utils.format("          <offset>{0}</offset>\r\n", new String[] { this.offset });
                    final String docXml = Utils.formatOne("          <docparid>{0}</docparid>\r\n", Utils.escapeXml(docParidValue));
                    String returnFormat = "json";
                    // ReturnFormatAsXML defaults to true, so JSON is requested only when the
                    // connection sets it to false.
                    if (Utils.toBoolean(this.connection.get("ReturnFormatAsXML"), true)) {
                        returnFormat = "xml";
                    }
                    if (this.useLegacy) {
                        // ReadByName sends the builder's record-number value as keys to
                        // readByName, bypassing query criteria, when such a value was found in the
                        // statement.
                        if (Utils.toBoolean(this.requestParams.get("ReadByName"), false) && !Utils.isEmpty(this.queryBuilder.getRecordNoValue())) {
                            final String recordNo = this.queryBuilder.getRecordNoValue();
                            functionBody = Utils.format("        <readByName>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n          <fields>{2}</fields>\r\n        </readByName>\r\n", new String[] { docParidTable.toLowerCase(), recordNo, Utils.join(",", entryNames) });
                        }
                        else if (Utils.equalsIgnoreCase(this.objectName, "SODocumentSubtotals") && Utils.listContains(entryNames, "docparid", true)) {
                            // For SODocumentSubtotals with a docparid column all fields are
                            // requested, and the resolved document type goes in raw where other
                            // tables get the docparid element.
                            functionBody = Utils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] { docParidTable, "*", criteria, pageSizeText, docParidValue, returnFormat });
                        }
                        else {
                            functionBody = Utils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] { docParidTable, Utils.join(",", entryNames), criteria, pageSizeText, docXml, returnFormat });
                        }
                    }
                    else {
                        // Newer syntax: buildSelectQuery fills the query template, adding a
                        // docparid element when docParidValue is not empty.
                        functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n{4}\r\n          <options>\r\n             <caseinsensitive>{5}</caseinsensitive>\r\n{6}          </options>\r\n{7}\r\n{8}\r\n        </query>\r\n", docParidTable, Utils.join(",", entryNames), criteria, this.queryBuilder.getSortList(), pageSizeText, this.offsetXml, docParidValue);
                    }
                }
                else if (Utils.isEmpty(resultId)) {
                    functionBody = Utils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n", new String[] { docParidTable });
                }
                else {
                    functionBody = Utils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n", new String[] { resultId });
                }
            }
        }
        else {
            // LIST_COLUMNS relies on listColumnsSource, which initialize loads only for the
            // list-columns sink on a document table.
            final String docParid2 = this.listColumnsSource.get("other:docparid");
            final String docParidTable2 = this.listColumnsSource.get("other:docparidtable");
            this.requestParams.set("other:docparidtable", docParidTable2);
            this.requestParams.set("other:docparid", docParid2);
            if (this.useLegacy) {
                functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n", new String[] { Utils.escapeXml(docParid2) });
            }
            else {
                final String docParidValue2 = this.resolveDocParid(docParid2, docParidTable2);
                // The lookup names the first "_"-separated part of tableName; for example
                // "SODOCUMENT_x" looks up "SODOCUMENT".
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n", new String[] { tableParts[0], Utils.escapeXml(docParidValue2) });
            }
        }
        // Sender credentials are filled only when both are absent, so credentials the caller
        // passed are never replaced.
        if (Utils.isEmpty(this.requestParams.get("senderid")) && Utils.isEmpty(this.requestParams.get("senderpassword"))) {
            try {
                final String encryptedPassword = Utils.encode(Crypto.encrypt(Utils.encode(new byte[]{}), IntacctRequestBuilder.senderPassword));
                this.requestParams.set("senderid", IntacctRequestBuilder.senderId);
                this.requestParams.set("senderpassword", encryptedPassword);
            }
            catch (Exception localException) {
                throw ExceptionHelper.toChecked(localException);
            }
        }
        // The function element is emitted with an empty controlid attribute in this variant.
        final String containerTemplate = "    <content>\r\n      <function controlid=\"{0}\">\r\n{1}      </function>\r\n    </content>\r\n";
        final String functionContainer = Utils.format(containerTemplate, new String[] { "", functionBody });
        final String control = this.buildControl();
        final String auth = this.buildAuthentication();
        final String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation>\r\n{1}{2}  </operation>\r\n</request>";
        return Utils.format(envelopeTemplate, new String[] { control, auth, functionContainer });
    }

    // The row a request starts at: with the query function, the start the paging token (rows@next, "pushed|start")
    // gives; else the statement's OFFSET.
    private String startOffset() {
        final String[] token = Utils.split(this.requestContext.getString("rows@next"), false, "|");
        // Example: with rows@next "100|300" and the newer syntax the start is "300"; in legacy
        // mode, or with no "|" in the token, it is the statement's OFFSET, clamped so a negative
        // value gives "0".
        return !this.useLegacy && token.length > 1 ? token[1] : Integer.toString(Math.max(0, this.query.getSource().getOffsetValue()));
    }

    // Strips the trailing " Detail" from a document type when the table is an entry table.
    private String resolveDocParid(final String docParid, final String docParidTable) {
        String docParidValue = docParid;
        // The match on "detail" and "entry" ignores case, and 7 is the length of " Detail" with
        // its leading space. Example: "Sales Order Detail" with table SODOCUMENTENTRY becomes
        // "Sales Order"; with a header table the value is kept.
        if (Utils.endsWith(docParidValue, "detail", true) && Utils.endsWith(docParidTable, "entry", true)) {
            docParidValue = docParidValue.substring(0, docParidValue.length() - 7);
        }
        return docParidValue;
    }

    /**
     * Produces the authentication block: a session id when usesessionid is true, otherwise the
     * user, company and password login with optional clientid and locationid elements. It also
     * fills missing sender credentials, which buildControl reads, so it must run before
     * buildControl.
     */
    private String buildAuthentication() throws DataException {
        final String clientId = this.requestParams.get("clientid");
        final String locationId = this.requestParams.get("locationsid");
        // Client and location elements are emitted only when set, and their values are XML-escaped
        // like every other credential field.
        final String clientXml = Utils.isEmpty(clientId) ? "" : Utils.format("        <clientid>{0}</clientid>\r\n", new String[] { Utils.escapeXml(clientId) });
        final String locationXml = Utils.isEmpty(locationId) ? "" : Utils.format("        <locationid>{0}</locationid>\r\n", new String[] { Utils.escapeXml(locationId) });
        if (Utils.isEmpty(this.requestParams.get("senderid")) && Utils.isEmpty(this.requestParams.get("senderpassword"))) {
            try {
                final String encryptedPassword = Utils.encode(Crypto.encrypt(Utils.encode(new byte[]{}), IntacctRequestBuilder.senderPassword));
                this.requestParams.set("senderid", IntacctRequestBuilder.senderId);
                this.requestParams.set("senderpassword", encryptedPassword);
            }
            catch (Exception e) {
                throw ExceptionHelper.toChecked(e);
            }
        }
        if (Utils.toBoolean(this.requestParams.get("usesessionid"), false)) {
            final String authTemplateSession = "    <authentication>\r\n      <sessionid>{0}</sessionid>\r\n    </authentication>\r\n";
            return Utils.formatOne(authTemplateSession, Utils.escapeXml(this.requestParams.get("sessionid")));
        }
        final String authTemplate = "    <authentication>\r\n      <login>\r\n        <userid>{0}</userid>\r\n        <companyid>{1}</companyid>\r\n        <password>{2}</password>\r\n{3}{4}      </login>\r\n    </authentication>\r\n";
        return Utils.format(authTemplate, new String[] { Utils.escapeXml(this.requestParams.get("userid")), Utils.escapeXml(this.requestParams.get("companyid")), Utils.escapeXml(this.requestParams.get("password")), clientXml, locationXml });
    }

    /**
     * Produces the control block from the sender credentials already in requestParams. The
     * controlid is the current time, except with UseHTTPTestFile, where it is empty so the request
     * text stays the same across runs.
     */
    private String buildControl() throws DataException {
        final String uniqueId = Utils.toBoolean(this.connection.get("UseHTTPTestFile"), false) ? "" : DateTime.now().toString();
        final String controlTemplate = "  <control>\r\n    <senderid>{0}</senderid>\r\n    <password>{1}</password>\r\n    <controlid>{2}</controlid>\r\n    <uniqueid>false</uniqueid>\r\n    <dtdversion>3.0</dtdversion>\r\n    <showadditionalerrorinfo>true</showadditionalerrorinfo>\r\n  </control>\r\n";
        return Utils.format(controlTemplate, new String[] { Utils.escapeXml(this.requestParams.get("senderid")), Utils.escapeXml(this.requestParams.get("senderpassword")), Utils.escapeXml(uniqueId) });
    }

    /**
     * True when the name matches an entry of the document list or of the document-entry list under
     * Utils.containsIgnoreCase; SODOCUMENTPARAMS and PODOCUMENTPARAMS are excluded from the first
     * check by explicit comparison. Null or empty names give false.
     */
    public static boolean isDocumentTable(final String tableName) {
        if (Utils.isEmpty(tableName)) {
            return false;
        }
        for (final String element : IntacctRequestBuilder.docParidTables) {
            if (Utils.containsIgnoreCase(tableName, element, true) && !Utils.equalsIgnoreCase(tableName, "SODOCUMENTPARAMS") && !Utils.equalsIgnoreCase(tableName, "PODOCUMENTPARAMS")) {
                return true;
            }
        }
        for (final String element2 : IntacctRequestBuilder.docParidEntryTables) {
            if (Utils.containsIgnoreCase(tableName, element2, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Main single-request path: reloads useLegacy from requestParams (default true), builds
     * authentication before control so sender credentials exist, then wraps the body from
     * buildFunction. A non-empty function key is recorded in deleteKeyMap under its control id.
     */
    public String buildRequestEnvelope(final String operation, final String tableName, final String filter, final int pageSize, final String resultId, final String filter2, final String filter3) throws DataException {
        this.useLegacy = Utils.toBoolean(this.requestParams.get("uselegacy"), true);
        final String auth = this.buildAuthentication();
        final String control = this.buildControl();
        final FunctionCall fc = this.buildFunction(operation, tableName, filter, pageSize, resultId, filter2, filter3);
        if (!Utils.isEmpty(fc.getKey())) {
            this.deleteKeyMap.put(fc.getControlId(), fc.getKey());
        }
        final String containerTemplate = "    <content>\r\n      <function controlid=\"{0}\">\r\n{1}      </function>\r\n    </content>\r\n";
        final String functionContainer = Utils.format(containerTemplate, new String[] { fc.getControlId(), fc.getBody() });
        final String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation>\r\n{1}{2}  </operation>\r\n</request>";
        return Utils.format(envelopeTemplate, new String[] { control, auth, functionContainer });
    }

    /**
     * Chooses the function body by operation name, matched case-insensitively except for the
     * report and preference operations, which need exact upper case. Most branches return an empty
     * control id. DELETE derives one with makeControlId, and INSERT or UPDATE on ARINVOICE and on
     * ordinary tables return the first call that buildRows made.
     */
    private FunctionCall buildFunction(final String operation, final String tableName, final String filter, final int pageSize, final String resultId, final String filter2, String filter3) throws DataException {
        String functionBody = "";
        String controlId = "";
        if (operation.equalsIgnoreCase("LIST_TABLES")) {
            // LIST_TABLES asks inspect for every object with "*".
            functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <object>{0}</object>\r\n        </inspect>\r\n", new String[] { "*" });
        }
        else if (operation.equalsIgnoreCase("LIST_COLUMNS")) {
            // Precedence for the document type: _schemadocparid first, then docparid, each checked
            // for header tables before entry tables. Legacy entry tables get " Detail" appended to
            // the name passed to inspect.
            this.addDocParid(tableName);
            if (this.useLegacy) {
                if (indexOf(IntacctRequestBuilder.docParidTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("_schemadocparid"))) {
                    functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n", new String[] { Utils.escapeXml(this.requestParams.get("_schemadocparid")) });
                }
                else if (indexOf(IntacctRequestBuilder.docParidEntryTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("_schemadocparid"))) {
                    functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n", new String[] { Utils.escapeXml(this.requestParams.get("_schemadocparid") + " Detail") });
                }
                else if (indexOf(IntacctRequestBuilder.docParidTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("docparid"))) {
                    functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n", new String[] { Utils.escapeXml(this.requestParams.get("docparid")) });
                }
                else if (indexOf(IntacctRequestBuilder.docParidEntryTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("docparid"))) {
                    functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n", new String[] { Utils.escapeXml(this.requestParams.get("docparid") + " Detail") });
                }
                else {
                    functionBody = Utils.format("        <inspect detail=\"1\">\r\n          <object>{0}</object>\r\n        </inspect>\r\n", new String[] { tableName });
                }
            }
            else if (Utils.equalsIgnoreCase("Subscriptions", tableName)) {
                // Subscriptions has no object to look up and is answered by the applications
                // listing function.
                functionBody = "\t<get_applications/>";
            }
            else if (indexOf(IntacctRequestBuilder.docParidTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("_schemadocparid"))) {
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n", new String[] { tableName, Utils.escapeXml(this.requestParams.get("_schemadocparid")) });
            }
            else if (indexOf(IntacctRequestBuilder.docParidEntryTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("_schemadocparid"))) {
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n", new String[] { tableName, Utils.escapeXml(this.requestParams.get("_schemadocparid") + " Detail") });
            }
            else if (indexOf(IntacctRequestBuilder.docParidTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("docparid"))) {
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n", new String[] { tableName, Utils.escapeXml(this.requestParams.get("docparid")) });
            }
            else if (indexOf(IntacctRequestBuilder.docParidEntryTables, tableName, false) >= 0 && !Utils.isEmpty(this.requestParams.get("docparid"))) {
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n", new String[] { tableName, Utils.escapeXml(this.requestParams.get("docparid")) });
            }
            else {
                functionBody = Utils.format("        <lookup>\r\n          <object>{0}</object>\r\n        </lookup>\r\n", new String[] { tableName });
            }
        }
        else if (operation.equalsIgnoreCase("UpdateAttachment")) {
            // These operations take a finished function body from the caller, passed in through
            // the tableName argument.
            functionBody = tableName;
        }
        else if (operation.equalsIgnoreCase("CreateAttachment")) {
            functionBody = tableName;
        }
        else if (operation.equalsIgnoreCase("GetAccountBalances")) {
            functionBody = tableName;
        }
        else if (operation.equalsIgnoreCase("GetUserDateTimePreferences")) {
            functionBody = tableName;
        }
        else if (operation.equalsIgnoreCase("OBTAIN_CUSTOMERID")) {
            // OBTAIN_CUSTOMERID sends a query with caller-given fields (filter3) and criteria
            // (filter2), using whatever offset this instance holds, possibly empty.
            final String pageSizeText = Utils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize });
            this.offsetXml = Utils.format("          <offset>{0}</offset>\r\n", new String[] { this.offset });
            functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n{5}          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n", tableName, filter3, filter2, this.queryBuilder.getSortList(), pageSizeText, this.offsetXml, "");
        }
        else if (operation.equalsIgnoreCase("READ")) {
            // READ fetches records by key list (filter2); with no field list every field is
            // requested through "*". readItemList builds its requests this way.
            if (Utils.isEmpty(filter3)) {
                filter3 = "*";
            }
            functionBody = Utils.format("        <read>\r\n            <object>{0}</object>\r\n            <keys>{1}</keys>\r\n            <fields>{2}</fields>\r\n        </read>\r\n", new String[] { tableName, filter2, filter3 });
        }
        else if (operation.equalsIgnoreCase("SELECT")) {
            // Dimensions is served by the dimension listing function rather than a query.
            if (Utils.equalsIgnoreCase(tableName, "Dimensions")) {
                functionBody = "        <getDimensions/>\r\n";
            }
            else if (Utils.isEmpty(filter)) {
                this.addDocParid(tableName);
                this.queryBuilder.initCriteria();
                String criteria = filter2;
                if (Utils.isEmpty(filter2)) {
                    criteria = this.queryBuilder.getCriteria();
                }
                // The criteria text must contain "PERIOD" in any case for GLACCOUNTBALANCE, or the
                // request fails with error 393218 before any body is built.
                if (Utils.equalsIgnoreCase(this.objectName, "GLACCOUNTBALANCE") && !Utils.containsIgnoreCase(criteria, "PERIOD", true)) {
                    throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withMessage("Queries to Glaccountbalance must include a Period. See http://docs.example/help/pg_table-glaccountbalance.htm for more details.").withCategory(ErrorCategory.SQL).withCode(393218).build());
                }
                final ArrayList<String> entryNames = new ArrayList<String>();
                final ArrayList<String> excludedColumns = new ArrayList<String>();
                if (Utils.isEmpty(filter3)) {
                    filter3 = this.queryBuilder.getFieldList();
                }
                for (final String element : Utils.splitValues(filter3, true)) {
                    entryNames.add(element);
                }
                // The key column is added only when missing and the table has a child entry name;
                // for GLACCTGRP the key and MEMBERTYPE are appended again without a presence
                // check.
                if (this.includeDetailAggregate && !entryNames.contains(this.getKeyColumn().getName().toUpperCase()) && !Utils.isEmpty(this.toTableName(tableName))) {
                    entryNames.add(this.getKeyColumn().getName().toUpperCase());
                }
                if (this.includeDetailAggregate && Utils.equalsIgnoreCase(tableName, "GLACCTGRP")) {
                    entryNames.add(this.getKeyColumn().getName().toUpperCase());
                    entryNames.add("MEMBERTYPE");
                }
                // Legacy UserRestriction reads locations and departments as the LOCATIONS and
                // DEPARTMENTS lists, so the separate id and name columns are removed whenever
                // either one was requested.
                if (this.useLegacy && Utils.equalsIgnoreCase(this.objectName, "UserRestriction")) {
                    if (entryNames.contains("LOCATIONID") || entryNames.contains("LOCATIONNAME")) {
                        excludedColumns.add("LOCATIONID");
                        excludedColumns.add("LOCATIONNAME");
                    }
                    if (entryNames.contains("DEPARTMENTID") || entryNames.contains("DEPARTMENTNAME")) {
                        excludedColumns.add("DEPARTMENTID");
                        excludedColumns.add("DEPARTMENTNAME");
                    }
                    entryNames.add("LOCATIONS");
                    entryNames.add("DEPARTMENTS");
                }
                excludedColumns.add(IntacctRequestBuilder.itemAggregateName);
                excludedColumns.add(IntacctRequestBuilder.subtotalAggregateName);
                if (isDocumentTable(this.objectName)) {
                    excludedColumns.add("CUSTOMFIELDS");
                }
                // The three document-parameter tables drop their RECALLS, SUBTOTALS and TOTALS
                // list columns from the field list.
                if (Utils.equalsIgnoreCase(this.objectName, "INVDOCUMENTPARAMS") || Utils.equalsIgnoreCase(this.objectName, "PODOCUMENTPARAMS") || Utils.equalsIgnoreCase(this.objectName, "SODOCUMENTPARAMS")) {
                    excludedColumns.add("RECALLS");
                    excludedColumns.add("SUBTOTALS");
                    excludedColumns.add("TOTALS");
                }
                if (this.useLegacy && Utils.equalsIgnoreCase(this.objectName, "Item")) {
                    excludedColumns.add("WarehouseInfo");
                }
                removeColumns(entryNames, excludedColumns);
                final String pageSizeText = Utils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize });
                if (Utils.isEmpty(this.offset)) {
                    this.offset = this.startOffset();
                }
                this.offsetXml = Utils.format("          <offset>{0}</offset>\r\n", new String[] { this.offset });
                String docXml = "";
                // A docparid element is added only when the object, or the context's entityname,
                // is a document or document-entry table and requestParams holds a docparid; every
                // other table gets none.
                if (indexOf(IntacctRequestBuilder.docParidTables, this.objectName, false) < 0 && (Utils.isEmpty(this.requestContext.getString("entityname")) || indexOf(IntacctRequestBuilder.docParidTables, this.requestContext.getString("entityname"), false) < 0)) {
                    if (indexOf(IntacctRequestBuilder.docParidEntryTables, this.objectName, false) >= 0 || !Utils.isEmpty(this.requestContext.getString("entityname")) && indexOf(IntacctRequestBuilder.docParidEntryTables, this.requestContext.getString("entityname"), false) >= 0) {
                        docXml = Utils.isEmpty(this.requestParams.get("docparid")) ? "" : Utils.formatOne("          <docparid>{0}</docparid>\r\n", Utils.escapeXml(this.requestParams.get("docparid")));
                    }
                }
                else {
                    docXml = Utils.isEmpty(this.requestParams.get("docparid")) ? "" : Utils.formatOne("          <docparid>{0}</docparid>\r\n", Utils.escapeXml(this.requestParams.get("docparid")));
                }
                String returnFormat = "json";
                // GLACCOUNTBALANCE always asks for XML whatever ReturnFormatAsXML says.
                if (Utils.toBoolean(this.connection.get("ReturnFormatAsXML"), true) || Utils.equalsIgnoreCase(this.objectName, "GLACCOUNTBALANCE")) {
                    returnFormat = "xml";
                }
                if (this.useLegacy) {
                    if (Utils.toBoolean(this.requestParams.get("ReadByName"), false) && !Utils.isEmpty(this.queryBuilder.getRecordNoValue())) {
                        final String recordNo = this.queryBuilder.getRecordNoValue();
                        functionBody = Utils.format("        <readByName>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n          <fields>{2}</fields>\r\n        </readByName>\r\n", new String[] { tableName.toLowerCase(), recordNo, Utils.join(",", entryNames) });
                    }
                    else if (Utils.equalsIgnoreCase(this.objectName, "SODocumentSubtotals") && Utils.listContains(entryNames, "docparid", true)) {
                        functionBody = Utils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] { tableName, "*", criteria, pageSizeText, docXml, returnFormat });
                    }
                    else {
                        functionBody = Utils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] { tableName, Utils.join(",", entryNames), criteria, pageSizeText, docXml, returnFormat });
                    }
                }
                else if (!Utils.isEmpty(this.connection.get("DOCPARID")) && (Utils.contains(IntacctRequestBuilder.docParidTables, this.objectName, true) || Utils.contains(IntacctRequestBuilder.docParidEntryTables, this.objectName, true))) {
                    functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n{4}\r\n          <options>\r\n             <caseinsensitive>{5}</caseinsensitive>\r\n{6}          </options>\r\n{7}\r\n{8}\r\n        </query>\r\n", tableName, Utils.join(",", entryNames), criteria, this.queryBuilder.getSortList(), pageSizeText, this.offsetXml, this.connection.get("DOCPARID"));
                }
                else if (Utils.equalsIgnoreCase(returnFormat, "json")) {
                    // JSON output adds a returnformat option; the XML branch below differs only by
                    // leaving it out.
                    functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n{5}             <returnformat>json</returnformat>\r\n          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n", tableName, Utils.join(",", entryNames), criteria, this.queryBuilder.getSortList(), pageSizeText, this.offsetXml, "");
                }
                else {
                    functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n{5}          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n", tableName, Utils.join(",", entryNames), criteria, this.queryBuilder.getSortList(), pageSizeText, this.offsetXml, "");
                }
            }
            else if (Utils.isEmpty(resultId)) {
                functionBody = Utils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n", new String[] { tableName });
            }
            else {
                functionBody = Utils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n", new String[] { resultId });
            }
        }
        else if (Utils.equalsIgnoreCase(operation, "GETDELETED")) {
            // GETDELETED reads only OBJECTKEY from the audit records whose ACCESSMODE is Delete
            // and whose OBJECTTYPE is the normalized object name, combined with the statement's
            // own criteria.
            if (Utils.isEmpty(filter)) {
                this.queryBuilder.initFromQuery();
                final String returnFormat = ((Session) this.connection).getBoolean("ReturnFormatAsXML", true) ? "xml" : "json";
                if (this.useLegacy) {
                    final String deletedCriteria = "(ACCESSMODE = 'Delete' and OBJECTTYPE = '" + Utils.normalizeName(this.objectName) + "')";
                    final String criteria = this.queryBuilder.getCriteria();
                    String fullCriteria;
                    // Legacy criteria already enclosed in parentheses are joined as they are;
                    // others are wrapped. Example: "NAME = 'A'" becomes the delete condition
                    // followed by " and (NAME = 'A')".
                    if (!Utils.isEmpty(criteria)) {
                        if (Utils.startsWith(criteria, "(", true) && Utils.endsWith(criteria, ")", true)) {
                            fullCriteria = deletedCriteria + " and " + criteria;
                        }
                        else {
                            fullCriteria = deletedCriteria + " and (" + criteria + ")";
                        }
                    }
                    else {
                        fullCriteria = deletedCriteria;
                    }
                    // The pagesize element is sent only for sizes from 1 to 1000; any other size
                    // leaves the API's own default.
                    final String pageSizeText = pageSize > 0 && pageSize <= 1000
                            ? Utils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize }) : "";
                    functionBody = Utils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] { tableName, "OBJECTKEY", fullCriteria, pageSizeText, "", returnFormat });
                }
                else {
                    final String criteria = this.queryBuilder.getCriteria();
                    final String typeCondition = this.queryBuilder.wrapCondition("equalto", "OBJECTTYPE", Utils.normalizeName(this.objectName));
                    final String modeCondition = this.queryBuilder.wrapCondition("equalto", "ACCESSMODE", "Delete");
                    String combinedCriteria;
                    if (criteria.trim().startsWith("<and>")) {
                        combinedCriteria = this.queryBuilder.wrapAnd(criteria, typeCondition, modeCondition);
                    }
                    else {
                        combinedCriteria = this.queryBuilder.wrapAnd(criteria, typeCondition, modeCondition);
                    }
                    final String pageSizeText = pageSize > 0 && pageSize <= 1000
                            ? Utils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize }) : "";
                    // Unlike SELECT, the deleted-records query recomputes its offset on every call
                    // instead of caching it in the offset field.
                    final String offsetText = Utils.format("          <offset>{0}</offset>\r\n", new String[] { this.startOffset() });
                    if (Utils.equalsIgnoreCase(returnFormat, "json")) {
                        functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n{5}             <returnformat>json</returnformat>\r\n          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n", tableName, "OBJECTKEY", combinedCriteria, this.queryBuilder.getSortList(), pageSizeText, offsetText, "");
                    }
                    else {
                        functionBody = this.buildSelectQuery("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n{5}          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n", tableName, "OBJECTKEY", combinedCriteria, this.queryBuilder.getSortList(), pageSizeText, offsetText, "");
                    }
                }
            }
            else if (Utils.isEmpty(resultId)) {
                functionBody = Utils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n", new String[] { tableName });
            }
            else {
                functionBody = Utils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n", new String[] { resultId });
            }
        }
        else if (operation.equals("GETCOMPANYPREFERENCES")) {
            // The application comes from an Application filter in the WHERE clause; GEN is sent
            // under that name, other values as they were given.
            this.applicationName = CriteriaHelper.getFilterValue((Criteria) ((ParsedQuery) this.requestContext.getParam("query")).getSource().getCriteria(), "Application");
            if (Utils.equalsIgnoreCase("GEN", this.applicationName)) {
                functionBody = Utils.formatOne("\t<get_companyprefs application=\"{0}\"/>", "GEN");
            }
            else {
                functionBody = Utils.formatOne("\t<get_companyprefs application=\"{0}\"/>", this.applicationName);
            }
        }
        else if (operation.equals("GETTRIALBALANCES")) {
            // The period name comes from the WHERE clause, or else from the ReportingPeriodName
            // parameter.
            final ParsedQuery qry = (ParsedQuery) this.requestContext.getParam("query");
            this.reportingPeriodName = CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ReportingPeriodName");
            if (Utils.isEmpty(this.reportingPeriodName)) {
                this.reportingPeriodName = this.requestParams.get("ReportingPeriodName");
            }
            final String reportNameTemplate = "\r\n\t\t<showzerobalances>{0}</showzerobalances>\r\n\t\t<showdeptdetail>{1}</showdeptdetail>\r\n\t\t<showlocdetail>{2}</showlocdetail>";
            String reportBody;
            // The department-detail and location-detail objects force their own detail flag to
            // true; the other flags come from ShowZeroBalances, ShowDepartmentDetail and
            // ShowLocationDetail filters, false when absent.
            if (Utils.equalsIgnoreCase(this.objectName, "TrialBalancesDepartmentDetail")) {
                reportBody = Utils.format(reportNameTemplate, new String[] { (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowZeroBalances"), false) + "").toLowerCase(), "true", (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowLocationDetail"), false) + "").toLowerCase() });
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "TrialBalancesLocationDetail")) {
                reportBody = Utils.format(reportNameTemplate, new String[] { (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowZeroBalances"), false) + "").toLowerCase(), (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowDepartmentDetail"), false) + "").toLowerCase(), "true" });
            }
            else {
                reportBody = Utils.format(reportNameTemplate, new String[] { (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowZeroBalances"), false) + "").toLowerCase(), (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowDepartmentDetail"), false) + "").toLowerCase(), (Utils.toBoolean(CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ShowLocationDetail"), false) + "").toLowerCase() });
            }
            final String reportingBook = CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "ReportingBook");
            if (!Utils.isEmpty(reportingBook)) {
                final String reportingBookTemplate = "\r\n\t\t<reportingbook>{0}</reportingbook>\n\t\t";
                reportBody = reportBody + Utils.formatOne(reportingBookTemplate, reportingBook);
            }
            final String startDateValue = CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "StartDate");
            final String endDateValue = CriteriaHelper.getFilterValue((Criteria) qry.getSource().getCriteria(), "EndDate");
            String dates;
            // Dates are used only when both StartDate and EndDate are given; otherwise a reporting
            // period name is required, or error 393219 is raised.
            if (!Utils.isEmpty(startDateValue) && !Utils.isEmpty(endDateValue)) {
                final DateTime start = DateTime.parse(startDateValue, false, true);
                final DateTime end = DateTime.parse(endDateValue, false, true);
                final String periodNameTemplate = "\r\n\t\t<startdate>\r\n\t\t\t<year>{0}</year>\r\n\t\t\t<month>{1}</month>\r\n\t\t\t<day>{2}</day>\r\n\t\t</startdate>\r\n\t\t<enddate>\r\n\t\t\t<year>{3}</year>\r\n\t\t\t<month>{4}</month>\r\n\t\t\t<day>{5}</day>\r\n\t\t</enddate>";
                dates = Utils.format(periodNameTemplate, new String[] { start.getYear() + "", start.getMonth() + "", start.getDay() + "", end.getYear() + "", end.getMonth() + "", end.getDay() + "" });
            }
            else {
                if (Utils.isEmpty(this.reportingPeriodName)) {
                    throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withCategory(ErrorCategory.SQL).withCode(393219).withMessage("Either the StartDate and EndDate or the ReportingPeriodName must be specified to query TrialBalances.").build());
                }
                dates = "\r\n\t\t<reportingperiodname>" + Utils.escapeXml(this.reportingPeriodName) + "</reportingperiodname>";
            }
            final String trialBalanceTemplate = "\t<get_trialbalance>";
            functionBody = trialBalanceTemplate + dates + reportBody + "\r\n\t</get_trialbalance>\r\n";
        }
        else if (operation.equals("DESCRIBECUSTOMREPORT")) {
            // Asks for the report's definition only, without data, under the ReportName parameter,
            // which must be set.
            final String reportName = this.requestParams.get("ReportName");
            if (Utils.isEmpty(reportName)) {
                throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withCategory(ErrorCategory.SQL).withCode(393219).withMessage("Please specify the ReportName parameter.").build());
            }
            final String describeTemplate = "\t<readReport returnDef=\"true\">";
            functionBody = describeTemplate + "\r\n\t\t<report>" + Utils.escapeXml(reportName) + "</report>\r\n\t</readReport>\r\n";
        }
        else if (operation.equals("DESCRIBEINTERACTIVECUSTOMREPORT")) {
            final String reportName = this.requestParams.get("ReportName");
            if (Utils.isEmpty(reportName)) {
                throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withCategory(ErrorCategory.SQL).withCode(393219).withMessage("Please specify the ReportName parameter.").build());
            }
            final String describeTemplate = "\t<readReport type=\"interactive\" returnDef=\"true\">";
            functionBody = describeTemplate + "\r\n\t\t<report>" + Utils.escapeXml(reportName) + "</report>\r\n\t</readReport>\r\n";
        }
        else if (operation.equals("QUERYCUSTOMREPORT")) {
            // Custom report data is fetched with readMore by the report id returned by an earlier
            // readReport.
            final String reportId = this.requestParams.get("ReportID");
            if (Utils.isEmpty(reportId)) {
                throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withCategory(ErrorCategory.SQL).withCode(393219).withMessage("Please specify the ReportId parameter.").build());
            }
            final String reportReadMoreTemplate = "\t<readMore>";
            functionBody = reportReadMoreTemplate + "\r\n\t\t<reportId>" + Utils.escapeXml(reportId) + "</reportId>\r\n\t</readMore>\r\n";
        }
        else if (operation.equals("GETCUSTOMREPORTID")) {
            final String reportName = this.requestParams.get("ReportName");
            String reportArguments = "";
            String argumentsXml = "";
            String interactiveType = "";
            // During row scanning no arguments are taken from the WHERE clause; otherwise each
            // pseudo-column with a filter value becomes a report argument named by its internal
            // name.
            if (!Utils.toBoolean(this.requestParams.get("isRowScanning"), false)) {
                for (final ColumnDef col : this.columnMetadata.getColumns()) {
                    if (Utils.toBoolean(col.getAttr("ispseudocolumn"), false)) {
                        final String internalName = col.getAttr("other:internalname");
                        final String value = CriteriaHelper.getFilterValue(this.query.getSource().getCriteria(), this.columnMetadata, internalName);
                        final int type = col.getType();
                        if (!Utils.isEmpty(value)) {
                            // Date arguments become a FROM_DATE to TO_DATE range that starts at
                            // year 1 and ends today, narrowed by any >= and <= filters on that
                            // column through collectDateFilters.
                            if (type == Types.DATE) {
                                this.startDate = new DateTime(1, 1, 1);
                                this.endDate = DateTime.now();
                                this.collectDateFilters(this.query.getSource().getCriteria(), internalName);
                                final String toDate = Utils.formatDate(this.endDate.toDateString(), "MM/dd/yyyy");
                                final String fromDate = Utils.formatDate(this.startDate.toDateString(), "MM/dd/yyyy");
                                final String dateRange = "\r\n\t\t\t<FROM_DATE>" + fromDate + "</FROM_DATE>\r\n\t\t\t<TO_DATE>" + toDate
                                        + "</TO_DATE>";
                                reportArguments = reportArguments + "\r\n\t\t<" + internalName + ">" + dateRange + "</" + internalName + ">";
                            }
                            else {
                                reportArguments = reportArguments + "\r\n\t\t<" + internalName + ">" + Utils.escapeXml(value) + "</" + internalName + ">\r\n";
                            }
                        }
                    }
                }
            }
            // The location argument is added only when ContainsLocationArgument is "true" and a
            // ReportLocationEntity is given.
            if (Utils.equalsIgnoreCase(this.requestParams.get("ContainsLocationArgument"), "true") && !Utils.isEmpty(this.requestParams.get("ReportLocationEntity"))) {
                reportArguments = reportArguments + "\r\n\t\t<LOCATION>" + Utils.escapeXml(this.requestParams.get("ReportLocationEntity")) + "</LOCATION>\r\n";
            }
            if (!Utils.isEmpty(reportArguments)) {
                argumentsXml = "\r\n\t<arguments>" + reportArguments + "\r\n\t</arguments>";
            }
            if (Utils.isTrue(this.requestParams.get("InteractiveType"), false)) {
                interactiveType = " type=\"interactive\"";
            }
            // Starts report generation without the definition; the page size is written as given.
            functionBody = "\t<readReport returnDef=\"false\"" + interactiveType + ">\r\n\t\t<report>" + Utils.escapeXml(reportName) + "</report>\r\n\t\t<pagesize>" + pageSize + "</pagesize>" + argumentsXml + "\r\n\t</readReport>\r\n";
        }
        else if (operation.equalsIgnoreCase("INSERT") || operation.equalsIgnoreCase("UPDATE")) {
            // A single-statement write: the statement's values become one row and the builder
            // applies them. The column list is the statement's fields followed by any columns the
            // builder reports as updated.
            this.validateOperation(operation);
            final Row[] rows = this.buildRowValues();
            this.queryBuilder.applyUpdate(rows[0]);
            final int columnCount = this.query.getSource().getFields().size();
            final ArrayList updatedColumns = this.queryBuilder.getUpdatedColumns();
            final int updatedCount = (updatedColumns != null) ? updatedColumns.size() : 0;
            final String[] filteredColumns = new String[columnCount + updatedCount];
            for (int i = 0; i < columnCount; ++i) {
                filteredColumns[i] = ((FilterField) this.query.getSource().getFields().get(i)).getName();
            }
            if (updatedCount > 0) {
                for (int j = 0; j < updatedCount; ++j) {
                    filteredColumns[columnCount + j] = (String) updatedColumns.get(j);
                }
            }
            String requestBody;
            // Legacy GLBATCH inserts use the dedicated GL transaction body.
            if (Utils.equalsIgnoreCase(this.objectName, "GLBATCH") && this.useLegacy && operation.equalsIgnoreCase("INSERT")) {
                requestBody = this.buildGlTransaction(rows, filteredColumns);
            }
            else {
                if (Utils.equalsIgnoreCase(this.objectName, "ARINVOICE")) {
                    // ARINVOICE columns are reordered by buildColumnOrder, which also rewrites
                    // filteredColumns in place with mapped lower-case names, and the first
                    // generated call is returned directly.
                    return this.buildRows(this.buildColumnOrder(filteredColumns), filteredColumns, rows, this.getOperationName()).get(0).get(0);
                }
                // For document tables the caller passes a finished body through tableName.
                if (indexOf(IntacctRequestBuilder.docParidTables, this.objectName, false) >= 0) {
                    requestBody = tableName;
                }
                else {
                    if (!Utils.equalsIgnoreCase(this.objectName, "supdocfolder")) {
                        // Ordinary tables go through buildRows and only the first call of the
                        // first group is returned, which is the only one here since one row is
                        // built.
                        return this.buildInsertRequests(filteredColumns, rows, this.getOperationName()).get(0).get(0);
                    }
                    requestBody = this.buildFolderRequest(filteredColumns, rows, this.getOperationName());
                }
            }
            // The primary key value, when known, is returned so buildRequestEnvelope can record it
            // in deleteKeyMap.
            String key = null;
            if (!Utils.isEmpty(this.primaryKeyName)) {
                key = rows[0].get(this.primaryKeyName);
            }
            return new FunctionCall(controlId, requestBody, key);
        }
        else if (operation.equalsIgnoreCase("DELETE")) {
            // ARADVANCE deletes are refused by checkSupported before any criteria are built.
            this.checkSupported();
            this.queryBuilder.initDeleteCriteria();
            String criteria3;
            // For GLBatch only the part before the first comma of the delete criteria is used as
            // the key.
            if (Utils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                criteria3 = Utils.split(this.queryBuilder.getDeleteCriteria(), ",")[0];
            }
            else {
                criteria3 = this.queryBuilder.getDeleteCriteria();
            }
            // SUPDOC and SUPDOCFOLDER use the builder's whole delete criteria as the key
            // attribute, not the split value.
            if (Utils.equalsIgnoreCase(this.objectName, "SUPDOC")) {
                final String deleteTemplate = "<delete_supdoc key=\"{0}\"></delete_supdoc>";
                functionBody = Utils.format(deleteTemplate, new String[] { Utils.escapeXml(this.queryBuilder.getDeleteCriteria()) });
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "SUPDOCFOLDER")) {
                final String deleteFolderTemplate = "<delete_supdocfolder  key=\"{0}\"></delete_supdocfolder >";
                functionBody = Utils.format(deleteFolderTemplate, new String[] { Utils.escapeXml(this.queryBuilder.getDeleteCriteria()) });
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "ARTERM")) {
                final String deleteArtermTemplate = "<delete_arterm name=\"{0}\"></delete_arterm>";
                functionBody = Utils.formatOne(deleteArtermTemplate, Utils.escapeXml(criteria3));
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "APTERM")) {
                final String deleteAptermTemplate = "<delete_apterm name=\"{0}\"></delete_apterm>";
                functionBody = Utils.formatOne(deleteAptermTemplate, Utils.escapeXml(criteria3));
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "SORECURDOCUMENT")) {
                final String deleteRecurSoTemplate = "<delete_recursotransaction key=\"{0}\"></delete_recursotransaction>";
                functionBody = Utils.formatOne(deleteRecurSoTemplate, Utils.escapeXml(criteria3));
            }
            else {
                final String deleteTemplate2 = "        <delete>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n        </delete>";
                // The generic delete names the object from the requestParams table entry rather
                // than objectName.
                functionBody = Utils.format(deleteTemplate2, new String[] { this.requestParams.get("table"), Utils.escapeXml(criteria3) });
            }
            // The control id is derived from the body, and the key is returned so the response can
            // be matched to the deleted record.
            controlId = this.makeControlId(functionBody);
            return new FunctionCall(controlId, functionBody, criteria3);
        }
        else if (operation.equalsIgnoreCase("BULK")) {
            functionBody = tableName;
        }
        else if (operation.equalsIgnoreCase("EXEC")) {
            // EXEC leaves the literal "{0}" as its body.
            functionBody = "{0}";
        }
        else if (operation.equalsIgnoreCase("GET_KEYS")) {
            // Lists only the key field of the object named by the context's Object parameter.
            final String keysTemplate = "        <get_list object=\"{0}\">\r\n          <fields><field>key</field></fields>\r\n    </get_list>\r\n";
            functionBody = Utils.format(keysTemplate, new String[] { Utils.escapeXml(this.requestContext.getString("Object")) });
        }
        else if (operation.equalsIgnoreCase("GET_CUSTOM_FIELDS")) {
            final String customFieldsTemplate = "        <get object=\"{0}\" key=\"{1}\"/>\r\n";
            functionBody = Utils.format(customFieldsTemplate, new String[] { Utils.escapeXml(Utils.normalizeName(this.requestContext.getString("Object"))), Utils.escapeXml(this.requestContext.getString("key")) });
        }
        else if (operation.equalsIgnoreCase("GET_DIMENSION_RESTRICTED_DATA")) {
            // Without a Key the value element keeps the literal "{0}"; with one it holds the
            // escaped key.
            if (Utils.isEmpty(this.requestContext.getString("Key"))) {
                final String dimensionValueTemplate = "       <getDimensionRestrictedData>\r\n           <DimensionValue>\r\n               <dimension>{0}</dimension>\r\n               <value>{1}</value>\r\n           </DimensionValue>\r\n       </getDimensionRestrictedData>\r\n";
                functionBody = Utils.format(dimensionValueTemplate, new String[] { Utils.escapeXml(this.requestContext.getString("Dimension")), "{0}" });
            }
            else {
                final String dimensionValueTemplate = "       <getDimensionRestrictedData>\r\n           <DimensionValue>\r\n               <dimension>{0}</dimension>\r\n               <value>{1}</value>\r\n           </DimensionValue>\r\n       </getDimensionRestrictedData>\r\n";
                functionBody = Utils.format(dimensionValueTemplate, new String[] { Utils.escapeXml(this.requestContext.getString("Dimension")), Utils.escapeXml(this.requestContext.getString("Key")) });
            }
        }
        else if (operation.equalsIgnoreCase("CreateTrialBalancesReport")) {
            functionBody = tableName;
        }
        // Any other operation name, including ones not matched above, yields an empty body with an
        // empty control id.
        return new FunctionCall(controlId, functionBody);
    }

    /**
     * Checks INSERT and UPDATE only. Objects in unsupportedTables always fail; with the newer
     * syntax the insert-only and update-only lists fail; with the legacy syntax only document
     * tables, ARINVOICE, GLBATCH and supdocfolder pass. Example: legacy INSERT on VENDOR fails
     * with the advice to set UseLegacy to false.
     */
    private void validateOperation(final String operation) throws DataException {
        if (operation.equalsIgnoreCase("INSERT") || operation.equalsIgnoreCase("UPDATE")) {
            if (Utils.contains(IntacctRequestBuilder.unsupportedTables, this.objectName, true)) {
                final String message = "The {0} statement is not supported for table [{1}].";
                throw ErrorFactory.create(393220, ErrorCategory.SQL, Utils.format(message, new String[] { operation, this.objectName }));
            }
            if (!this.useLegacy) {
                // Returns only when neither the insert list applies to an INSERT nor the update
                // list to an UPDATE; falling through reaches the error.
                if (!(operation.equalsIgnoreCase("INSERT") && Utils.contains(IntacctRequestBuilder.insertUnsupportedTables, this.objectName, true))) {
                    if (!(operation.equalsIgnoreCase("UPDATE") && Utils.contains(IntacctRequestBuilder.updateUnsupportedTables, this.objectName, true))) {
                        return;
                    }
                }
                throw ErrorFactory.create(393220, ErrorCategory.SQL, Utils.format("The operation is not supported for table [{0}] in the API. Set UseLegacy to true.", new String[] { this.objectName }));
            }
            if (indexOf(IntacctRequestBuilder.docParidTables, this.objectName, false) < 0 && indexOf(IntacctRequestBuilder.arInvoiceTables, this.objectName, false) < 0 && !Utils.equalsIgnoreCase(this.objectName, "GLBATCH")) {
                if (Utils.equalsIgnoreCase(this.objectName, "supdocfolder")) {
                    return;
                }
                throw ErrorFactory.create(393220, ErrorCategory.SQL, Utils.format("The operation is not supported for table [{0}] in the API. Set UseLegacy to false.", new String[] { this.objectName }));
            }
        }
    }

    /**
     * Renames a SQL column to the legacy API field name. The first block applies only when
     * objectName is a document table; apbill and contact keep every later name. Order matters:
     * "Whencreated" with a non-empty target becomes datecreated before the paymentdate rule, which
     * is reached only with an empty target.
     */
    protected String mapFieldName(final String name, final String targetTable) {
        if (indexOf(IntacctRequestBuilder.docParidTables, this.objectName, false) >= 0) {
            if (name.equalsIgnoreCase("Docparid")) {
                return "transactiontype";
            }
            if (name.equalsIgnoreCase("Contact_contactname")) {
                return "returnto";
            }
            if (name.equalsIgnoreCase("Billto_contactname")) {
                return "payto";
            }
            if (name.equalsIgnoreCase("Custvendid") && Utils.equalsIgnoreCase(targetTable, "PODOCUMENT")) {
                return "vendorid";
            }
            if (name.equalsIgnoreCase("Custvendid") && Utils.equalsIgnoreCase(targetTable, "SODOCUMENT")) {
                return "customerid";
            }
            if (name.equalsIgnoreCase("project") && Utils.equalsIgnoreCase(targetTable, "SODOCUMENT")) {
                return "projectid";
            }
            if (name.equalsIgnoreCase("") && Utils.equalsIgnoreCase(targetTable, "INVDOCUMENT")) {
                return "documentno";
            }
            if (name.equalsIgnoreCase("Whencreated")) {
                return "datecreated";
            }
            if (name.equalsIgnoreCase("Customername")) {
                return "customerid";
            }
            if (name.equalsIgnoreCase("Repeatby")) {
                return "modenew";
            }
        }
        // For apbill and contact every name passes through unchanged once the document block has
        // been passed.
        if (Utils.equalsIgnoreCase(targetTable, "apbill") || Utils.equalsIgnoreCase(targetTable, "contact")) {
            return name;
        }
        if (name.equalsIgnoreCase("Whencreated") && !Utils.equalsIgnoreCase(targetTable, "")) {
            return "datecreated";
        }
        if (name.equalsIgnoreCase("Whendue")) {
            return "datedue";
        }
        if (name.equalsIgnoreCase("Whenposted")) {
            return "dateposted";
        }
        if (name.equalsIgnoreCase("EXCH_RATE_DATE")) {
            return "exchratedate";
        }
        if (name.equalsIgnoreCase("EXCH_RATE_TYPE_ID")) {
            return "exchratetype";
        }
        if (name.equalsIgnoreCase("BILLTO_CONTACTNAME") && Utils.equalsIgnoreCase(targetTable, "ARInvoice")) {
            return "billto";
        }
        if (name.equalsIgnoreCase("TERM_NAME")) {
            return "termname";
        }
        // The three GLBatch renames apply only in legacy mode. Example: ("BATCH_DATE", "GLBatch")
        // gives "datecreated", and "Journal" gives "journalid".
        if (name.equalsIgnoreCase("Journal") && this.useLegacy && Utils.equalsIgnoreCase(targetTable, "GLBatch")) {
            return "journalid";
        }
        if (name.equalsIgnoreCase("BATCH_TITLE") && this.useLegacy && Utils.equalsIgnoreCase(targetTable, "GLBatch")) {
            return "description";
        }
        if (name.equalsIgnoreCase("BATCH_DATE") && this.useLegacy && Utils.equalsIgnoreCase(targetTable, "GLBatch")) {
            return "datecreated";
        }
        if (name.equalsIgnoreCase("Whencreated") && Utils.equalsIgnoreCase(targetTable, "")) {
            return "paymentdate";
        }
        if (name.equalsIgnoreCase("PRBATCHKEY") && Utils.equalsIgnoreCase(targetTable, "ARINVOICE")) {
            return "batchkey";
        }
        return name;
    }

    private void checkSupported() throws DataException {
        if (Utils.equalsIgnoreCase(this.objectName, "ARADVANCE")) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "The {0} statement is not supported for table [{1}].", CriteriaHelper.getTypeName(this.query.getType()), this.objectName);
        }
    }

    /**
     * Assembles select, filter and orderby fragments and formats them into the template. When
     * docParid is non-empty its element takes slot {2} and every later value moves one slot, so
     * the template must have nine slots; otherwise eight.
     */
    private String buildSelectQuery(final String baseQuery, final String tableName, final String selectFields, String criteriaXml, final ArrayList<String> sortList, final String pageSizeXml, final String offsetXmlValue, final String docParid) throws DataException {
        String[] fields = new String[0];
        String docParidXml = "";
        if (!Utils.isEmpty(selectFields)) {
            fields = selectFields.split(",");
        }
        final StringBuilder fieldsXml = new StringBuilder();
        final StringBuilder orderXml = new StringBuilder();
        final String selectTemplate = "          <select>\n";
        fieldsXml.append(selectTemplate);
        // Fields are split on commas as given, so no spaces may surround them.
        for (final String field : fields) {
            final String fieldTemplate = "\t\t<field>{0}</field>\r\n";
            fieldsXml.append(Utils.format(fieldTemplate, new String[] { field }));
        }
        if (!Utils.isEmpty(docParid)) {
            docParidXml = "\t<docparid>" + Utils.escapeXml(docParid) + "</docparid>";
        }
        for (final String orderField : this.orderColumns) {
            // Each entry renders as an element named by its function. Example: "AMOUNT,max"
            // becomes <max>AMOUNT</max> inside the select block.
            final String[] parts = orderField.split(",");
            final String fieldTemplate2 = "\t\t<{1}>{0}</{1}>\r\n";
            fieldsXml.append(Utils.format(fieldTemplate2, new String[] { parts[0], parts[1] }));
        }
        // The length is never zero because the opening select tag is appended first, so the
        // closing tag is always written.
        if (fieldsXml.length() > 0) {
            final String selectTemplate2 = "          </select>\n";
            fieldsXml.append(selectTemplate2);
        }
        if (!Utils.isEmpty(criteriaXml)) {
            criteriaXml = "\t\t<filter>\r\n" + criteriaXml + "\t\t</filter>\r\n";
        }
        if (sortList.size() > 0) {
            final String orderTemplate = "          <orderby>\n";
            orderXml.append(orderTemplate);
            for (final String order : sortList) {
                // Sort entries are "FIELD,direction"; only "asc" in any case gives ascending,
                // anything else gives descending. Example: "NAME,asc" renders <field>NAME</field>
                // followed by <ascending/>.
                final String[] parts2 = order.split(",");
                final String orderNumberTemplate = "             <order>\n";
                orderXml.append(orderNumberTemplate);
                final String direction = Utils.equalsIgnoreCase(parts2[1], "asc") ? "ascending" : "descending";
                final String fieldTemplate3 = "\t\t<field>{0}</field>\n\t\t<{1}/>";
                orderXml.append(Utils.format(fieldTemplate3, new String[] { parts2[0], direction }));
                final String orderNumbTemplate2 = "             </order>\n";
                orderXml.append(orderNumbTemplate2);
            }
            final String orderendTemplate = "          </orderby>\n";
            orderXml.append(orderendTemplate);
        }
        String showPrivateXml = "";
        // The showprivate option is sent only when ShowPrivateEntityData is true.
        if (Utils.isTrue(this.requestParams.get("ShowPrivateEntityData"), false)) {
            showPrivateXml = "             <showprivate>true</showprivate>\r\n";
        }
        if (!Utils.isEmpty(docParidXml)) {
            // The object name is always lower-cased and caseinsensitive is always "true".
            return Utils.format(baseQuery, new String[] { tableName.toLowerCase(), fieldsXml.toString(), docParidXml, criteriaXml, orderXml.toString(), "true", showPrivateXml, pageSizeXml, offsetXmlValue });
        }
        return Utils.format(baseQuery, new String[] { tableName.toLowerCase(), fieldsXml.toString(), criteriaXml, orderXml.toString(), "true", showPrivateXml, pageSizeXml, offsetXmlValue });
    }

    // Narrows the report date range from the >= and <= comparisons on the given column.
    private void collectDateFilters(final Criteria crit, final String columnName) {
        if (crit instanceof AndOrExpression) {
            final AndOrExpression and = (AndOrExpression) crit;
            this.collectDateFilters(and.getLeft(), columnName);
            this.collectDateFilters(and.getRight(), columnName);
        }
        else if (crit instanceof ComparisonCriteria) {
            // index is 0 when the column is on the left and 1 when the value is. A reversed
            // comparison flips meaning: "'X' >= COL" bounds COL from above, so it sets endDate.
            // Values that fail to parse become today, and any resolution error leaves the range
            // unchanged.
            int index = 0;
            final ComparisonCriteria comp = (ComparisonCriteria) crit;
            final ParsedValue left = new ParsedValue();
            final ParsedValue right = new ParsedValue();
            try {
                if (comp.getLeft() instanceof ColumnExpression && comp.getRight() instanceof ValueExpression) {
                    CriteriaHelper.resolveValue((ValueExpression) comp.getRight(), right);
                    CriteriaHelper.resolveColumn((ColumnExpression) comp.getLeft(), left, this.columnMetadata, "other:internalname");
                }
                else if (comp.getRight() instanceof ColumnExpression && comp.getLeft() instanceof ValueExpression) {
                    index = 1;
                    CriteriaHelper.resolveValue((ValueExpression) comp.getLeft(), right);
                    CriteriaHelper.resolveColumn((ColumnExpression) comp.getRight(), left, this.columnMetadata, "other:internalname");
                }
                if (Utils.equalsIgnoreCase(left.getValue(), columnName)) {
                    final Operator op = comp.getOperator();
                    if (index != 0 && op.equals(Operator.BIGGER_EQUAL)) {
                        this.endDate = new DateTime(Utils.parseDateOrDefault(right.getValue(), DateTime.now().toDateString()));
                    }
                    else if (index == 0 && op.equals(Operator.SMALLER_EQUAL)) {
                        this.endDate = new DateTime(Utils.parseDateOrDefault(right.getValue(), DateTime.now().toDateString()));
                    }
                    else if (index != 0 && op.equals(Operator.SMALLER_EQUAL)) {
                        this.startDate = new DateTime(Utils.parseDateOrDefault(right.getValue(), DateTime.now().toDateString()));
                    }
                    else if (index == 0 && op.equals(Operator.BIGGER_EQUAL)) {
                        this.startDate = new DateTime(Utils.parseDateOrDefault(right.getValue(), DateTime.now().toDateString()));
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Only grouped select items (FilterGroup) produce entries, each as "COLUMN,name" with the
     * group name lower-cased. A wildcard child resolves to the first key column, or the first
     * column when none is a key. Example: a COUNT group over "*" with key RECORDNO gives
     * "RECORDNO,count".
     */
    private ArrayList<String> extractOrderColumns(final SortCollection<FilterField> sortCollection) {
        final ArrayList<String> orderColumns = new ArrayList<String>();
        for (final FilterField sortField : sortCollection) {
            if (sortField instanceof FilterGroup) {
                final SortCollection expressionArray = ((FilterGroup) sortField).getChildren();
                ColumnDef column = null;
                for (int i = 0; i < expressionArray.size(); ++i) {
                    if (expressionArray.get(i) instanceof WildcardField) {
                        if (column == null) {
                            column = this.columnMetadata.getColumns()[0];
                            for (final ColumnDef keyColumn : this.columnMetadata.getColumns()) {
                                if (keyColumn.isKey()) {
                                    column = keyColumn;
                                    break;
                                }
                            }
                        }
                        orderColumns.add(column.getName().toUpperCase() + "," + sortField.getName().toLowerCase());
                    }
                    else {
                        orderColumns.add(((ColumnExpression) expressionArray.get(i)).getName().toUpperCase() + "," + sortField.getName().toLowerCase());
                    }
                }
            }
        }
        return orderColumns;
    }

    /**
     * Reads the child records for the given keys with a separate READ request, then renders them
     * as <Tag_ItemList> with one <Tag> per row and one upper-cased element per known column. The
     * columns come from columnMap, filled by loadColumns. Null values become empty elements and
     * others are XML-escaped.
     */
    public String readItemList(final String keys, final String tableName) throws DataException {
        final Row sink = this.requestContext.createSink();
        Utils.applyParams(this.requestParams, sink, false);
        sink.set("data", this.buildRequestEnvelope("READ", tableName.toLowerCase(), "", 1000, "", keys, ""));
        // Legacy AR invoices read their items from a fixed response path, with case changes turned
        // off and columns taken from ARINVOICEITEM.
        if (this.useLegacy && Utils.equalsIgnoreCase(tableName, "arinvoice")) {
            sink.set("tablename", "arinvoice/ARINVOICEITEMS/arinvoiceitem");
            sink.set("preventCaseChange", "true");
            this.loadColumns("ARINVOICEITEM");
        }
        else {
            this.loadColumns(this.toTableName(tableName));
            final String columnName = Utils.equalsIgnoreCase(this.objectName, "") ? this.toTableName(tableName) : this.toTableName(tableName).toLowerCase();
            // The response path is table, list element, then row element, telling the result
            // reader where the item rows sit.
            sink.set("tablename", tableName.toLowerCase() + "/" + FieldNameUtil.toXmlName(tableName, this.useLegacy) + "/" + columnName);
        }
        final String columns = Utils.joinValues(",", Utils.keysOf(this.columnMap)).toUpperCase();
        // pushedrows 0 and limit -1 make the reader start at the first row and return every row.
        sink.set("pushedrows", "0");
        sink.set("limit", "-1");
        this.requestContext.setParam("columnsMap", this.columnMap);
        final Row[] rows = this.requestContext.execute(new PagedQueryResult(), sink);
        final String tagName = this.toTableName(tableName);
        String list = "<" + tagName + "_ItemList>\r\n";
        for (final Row row : rows) {
            String rowList = "  <" + tagName + ">";
            for (final String column : Utils.splitValues(columns, true)) {
                final String rawValue = row.get(column);
                String val;
                if (rawValue == null) {
                    val = "";
                }
                else {
                    val = Utils.escapeXml(rawValue);
                }
                rowList = rowList + "<" + column + ">" + val + "</" + column + ">";
            }
            final String closedRow = rowList + "</" + tagName + ">\r\n";
            list = list + closedRow;
        }
        return list + "</" + tagName + "_ItemList>";
    }

    /**
     * Returns the first column flagged as key, or the first column when none is; the metadata must
     * hold at least one column.
     */
    public ColumnDef getKeyColumn() throws DataException {
        ColumnDef returnVal = this.columnMetadata.getColumns()[0];
        for (final ColumnDef keyColumn : this.columnMetadata.getColumns()) {
            if (keyColumn.isKey()) {
                returnVal = keyColumn;
                break;
            }
        }
        return returnVal;
    }

    /**
     * Maps a GLACCTGRP member type label to the list tag of its members; any other object or label
     * gives "".
     */
    public String getGlMemberType(final String objectName, final String memberType) {
        if (Utils.equalsIgnoreCase(objectName, "GLACCTGRP")) {
            if (Utils.equalsIgnoreCase(memberType, "Category") || Utils.equalsIgnoreCase(memberType, "Statistical Category")) {
                return "GLCOACATMEMBER";
            }
            if (Utils.equalsIgnoreCase(memberType, "Accounts") || Utils.equalsIgnoreCase(memberType, "Statistical Accounts")) {
                return "ACCTRANGE";
            }
            if (Utils.equalsIgnoreCase(memberType, "Computation")) {
                return "GLCOMPGRPMEMBER";
            }
            if (Utils.equalsIgnoreCase(memberType, "Groups")) {
                return "GLACCTGRPMEMBER";
            }
        }
        return "";
    }

    /**
     * The entry name comes from EntryNameMapping; an empty result means the object has no child
     * entry table, which the aggregate checks rely on.
     */
    public String toTableName(final String objectName) {
        return resolveTableName(objectName, this.useLegacy);
    }

    public static String resolveTableName(final String objectName, final boolean useLegacy) {
        return EntryNameMapping.getEntryName(objectName, useLegacy);
    }

    /**
     * Runs only while columnMap is empty, issuing one LIST_COLUMNS request; later calls reuse the
     * first table's mapping.
     */
    public void loadColumns(final String tableName) throws DataException {
        if (this.columnMap.size() == 0) {
            final Row params = this.requestContext.createSink();
            Utils.applyParams(this.requestParams, params, false);
            params.set("tablename", tableName);
            params.set("data", this.buildRequestWithFilter("LIST_COLUMNS", tableName));
            for (final Row row : this.requestContext.execute(new ColumnListResult(), params)) {
                this.columnMap.put(row.get("other:internalname"), row.get("columnname").toLowerCase());
            }
        }
    }

    /**
     * Produces one complete request per group from buildBulkOperations, each with a fresh control
     * block and authentication. With AllOrNone the operation element carries transaction="true".
     * Keys of the calls are recorded in deleteKeyMap under their control ids.
     */
    protected Vector<String> buildRequests(final String operation) throws DataException {
        final Vector<String> requests = new Vector<String>();
        final Vector<List<FunctionCall>> callGroups = this.buildBulkOperations(operation);
        for (int i = 0; i < callGroups.size(); ++i) {
            final StringBuilder functions = new StringBuilder();
            final List<FunctionCall> calls = callGroups.get(i);
            for (int j = 0; j < calls.size(); ++j) {
                final FunctionCall call = calls.get(j);
                functions.append(Utils.format("      <function controlid=\"{0}\">\r\n{1}      </function>\r\n", new String[] { call.getControlId(), call.getBody() }));
                if (!Utils.isEmpty(call.getKey())) {
                    this.deleteKeyMap.put(call.getControlId(), call.getKey());
                }
            }
            final String auth = this.buildAuthentication();
            final String control = this.buildControl();
            final String functionContainer = Utils.format("    <content>\r\n      {0}    </content>\r\n", new String[] { functions.toString() });
            if (Utils.toBoolean(this.connection.get("AllOrNone"), false)) {
                final String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation transaction=\"true\">\r\n{1}{2}  </operation>\r\n</request>";
                requests.add(Utils.format(envelopeTemplate, new String[] { control, auth, functionContainer }));
            }
            else {
                final String envelopeTemplate2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation>\r\n{1}{2}  </operation>\r\n</request>";
                requests.add(Utils.format(envelopeTemplate2, new String[] { control, auth, functionContainer }));
            }
        }
        return requests;
    }

    /**
     * Reads the rows staged in the temp table named after the operation and groups them into
     * function calls. An UNKNOWN type or empty operation yields no groups. The statement is
     * validated against the restricted-table lists before the temp table is opened.
     */
    private Vector<List<FunctionCall>> buildBulkOperations(final String operation) throws DataException {
        final String keyNameList = "";
        Vector<List<FunctionCall>> requests = new Vector<List<FunctionCall>>();
        if (this.queryType == StatementType.UNKNOWN || Utils.isEmpty(operation)) {
            return requests;
        }
        final String intacctOperation = this.getOperationName();
        this.validateOperation(this.queryType.toString());
        final int maxCount = 100;
        final String table = this.objectName;
        final XmlBuilder xml = new XmlBuilder();
        xml.setCollapsed(false);
        this.tempStore = ((Session) this.connection).getTempStore();
        try {
            this.tempTable = this.tempStore.open(ResultSink.forTable(operation).getName());
        }
        catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
        RowReader reader = new RowReader(this.tempTable, this.query, this.connection, this.columnMetadata, true);
        if (this.tempTable.rowCount() > 0) {
            // Deletes send one keyed function per row. ARTerm and APTerm deletes each form their
            // own group; other objects are batched 100 per group, so 250 rows give groups of 100,
            // 100 and 50.
            if (intacctOperation.equals("delete")) {
                int count = 0;
                // The delete key column must be flagged other:isDeleteKey, otherwise
                // findDeleteKeyIndex fails before any row is read.
                final int keyIndex = this.findDeleteKeyIndex(reader);
                List<FunctionCall> wrappers = new ArrayList<FunctionCall>();
                final StringBuilder functionBody = new StringBuilder();
                while (this.tempTable.next()) {
                    final String key = this.tempTable.get(keyIndex);
                    if (Utils.equalsIgnoreCase(this.objectName, "ARTerm")) {
                        functionBody.append(Utils.formatOne("<delete_arterm name=\"{0}\"></delete_arterm>", Utils.escapeXml(key)));
                        wrappers.add(new FunctionCall(this.makeControlId(functionBody.toString()), functionBody.toString(), key));
                        requests.add(wrappers);
                        wrappers = new ArrayList<FunctionCall>();
                    }
                    else if (Utils.equalsIgnoreCase(this.objectName, "APTerm")) {
                        functionBody.append(Utils.formatOne("<delete_apterm name=\"{0}\"></delete_apterm>", Utils.escapeXml(key)));
                        wrappers.add(new FunctionCall(this.makeControlId(functionBody.toString()), functionBody.toString(), key));
                        requests.add(wrappers);
                        wrappers = new ArrayList<FunctionCall>();
                    }
                    else {
                        functionBody.append("<").append(intacctOperation).append(">");
                        functionBody.append("<object>").append(table).append("</object>");
                        functionBody.append("<keys>");
                        functionBody.append(Utils.escapeXml(key));
                        functionBody.append("</keys>");
                        functionBody.append("</").append(intacctOperation).append(">");
                        wrappers.add(new FunctionCall(this.makeControlId(functionBody.toString()), functionBody.toString(), key));
                        if (++count == maxCount) {
                            requests.add(wrappers);
                            wrappers = new ArrayList<FunctionCall>();
                        }
                    }
                    // The shared builder is emptied after each row so the next body starts clean.
                    functionBody.setLength(0);
                }
                if (wrappers.size() != 0) {
                    requests.add(wrappers);
                }
            }
            else {
                // readRows consumes every staged row into sinks keyed by lower-cased column names,
                // which the GLBatch loop below reads by the same lower-cased key names.
                final Row[] rows = this.readRows(reader);
                final String[] keyNames = reader.keyNames;
                if (Utils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                    // GLBatch gets a new RowReader on the temp table after readRows has moved
                    // through its rows.
                    reader = new RowReader(this.tempTable, this.query, this.connection, this.columnMetadata, true);
                }
                // Each legacy GLBatch insert becomes its own group holding one GL transaction,
                // with columns renamed through mapFieldName.
                if (Utils.equalsIgnoreCase(this.objectName, "GLBatch") && this.useLegacy && this.queryType == StatementType.INSERT) {
                    final String[] columns = reader.entryNames;
                    for (int i = 0; i < rows.length; ++i) {
                        final Row newRow = SinkFactory.create();
                        for (int j = 0; j < keyNames.length; ++j) {
                            final String value = rows[i].get(keyNames[j].toLowerCase());
                            newRow.set(this.mapFieldName(columns[j], this.objectName), value);
                        }
                        final String functionBody2 = this.buildGlTransaction(new Row[] { newRow }, columns);
                        String key2 = null;
                        if (!Utils.isEmpty(this.primaryKeyName)) {
                            key2 = rows[i].get(this.primaryKeyName);
                        }
                        final List<FunctionCall> functions = new ArrayList<FunctionCall>();
                        functions.add(new FunctionCall(this.makeControlId(functionBody2), functionBody2, key2));
                        requests.add(functions);
                    }
                }
                else {
                    // Other inserts and updates go through buildRows, which groups up to 100
                    // calls, or one per invoice row.
                    requests = this.buildInsertRequests(reader.entryNames, rows, intacctOperation);
                }
            }
        }
        return requests;
    }

    /**
     * Converts raw response rows into result rows and stores them in the temp store. Success is
     * true only when status equals "success" ignoring case. The error message takes desc1, falling
     * back to desc2. A missing primary key value is filled from the delete key value.
     */
    protected void writeResults(final Vector<Row> rows) throws DataException {
        // The delete key is written as a second column only when its name differs from the primary
        // key's; both are VARCHAR (java.sql.Types 12) with length 255.
        int keyCount = 1;
        if (this.tempStore == null) {
            this.tempStore = ((Session) this.connection).getTempStore();
        }
        if (!this.primaryKeyName.equals(this.deleteKeyName)) {
            ++keyCount;
        }
        final ColumnDef[] keyColumns = new ColumnDef[keyCount];
        keyColumns[0] = new ColumnDef(this.primaryKeyName, 12, 255);
        if (keyCount == 2) {
            keyColumns[1] = new ColumnDef(this.deleteKeyName, 12, 255);
        }
        for (final Row rowSink : rows) {
            ((ResultRow) rowSink).setCommitted(true);
            final String primaryName = rowSink.get(this.primaryKeyName);
            final String deleteName = rowSink.get(this.deleteKeyName);
            final boolean success = Utils.equalsIgnoreCase("success", rowSink.get("status"));
            rowSink.set("Success", success ? "True" : "False");
            rowSink.set("ErrorStatusCode", rowSink.get("resulterror:code"));
            if (!Utils.isEmpty(rowSink.get("resulterror:desc1"))) {
                rowSink.set("ErrorMessage", rowSink.get("resulterror:desc1"));
            }
            else {
                rowSink.set("ErrorMessage", rowSink.get("resulterror:desc2"));
            }
            rowSink.set("ErrorDescription", "");
            if (success) {
                rowSink.set("ErrorDescription", "");
            }
            else {
                rowSink.set("ErrorDescription", rowSink.get("resulterror:code"));
            }
            if (!Utils.isEmpty(primaryName)) {
                rowSink.set(this.primaryKeyName, primaryName);
            }
            else if (!Utils.isEmpty(deleteName)) {
                rowSink.set(this.primaryKeyName, deleteName);
            }
            if (!Utils.isEmpty(deleteName)) {
                rowSink.set(this.deleteKeyName, deleteName);
            }
        }
        try {
            CriteriaHelper.writeRows(keyColumns, this.tempStore, rows);
        }
        catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    /**
     * A failure row in the same shape writeResults expects, with the error code and message taken
     * from the exception.
     */
    private Row buildErrorRow(final DataException ex, final String keyColumnName, final String keyValue) throws DataException {
        final Row row = this.requestContext.createSink();
        row.set("Success", "False");
        row.set("resulterror:code", ExceptionHelper.getCode(ex));
        row.set("resulterror:desc1", Utils.messageOf(ex));
        row.set("ErrorDescription", "");
        row.set(keyColumnName, keyValue);
        return row;
    }

    /**
     * Every call writes the whole pendingRows list again, including errors added by earlier calls.
     */
    public void addError(final DataException ex, final String keyColumnName, final String keyValue) throws DataException {
        this.pendingRows.add(this.buildErrorRow(ex, keyColumnName, keyValue));
        this.writeResults(this.pendingRows);
    }

    protected void writeAffectedRows() throws DataException {
        final Row returnRow = this.requestContext.getRowSink();
        returnRow.setColumns("*");
        returnRow.set("@affectedrows", this.pendingRows.size() + "");
        this.requestContext.flushRow();
        for (final Row row : this.pendingRows) {
            RowWriter.write(row, this.requestContext.getRowSink());
            this.requestContext.flushRow();
        }
    }

    /**
     * Returns the temp-table position of the first key column whose metadata has other:isDeleteKey
     * true; with none the bulk delete fails.
     */
    private int findDeleteKeyIndex(final RowReader reader) throws DataException {
        for (int i = 0; i < reader.keyNames.length; ++i) {
            final String keyName = reader.keyNames[i];
            if (Utils.toBoolean(CriteriaHelper.findColumn(reader.columns[i].getName(), this.columnMetadata).getAttr("other:isDeleteKey"), false)) {
                return this.tempTable.indexOf(keyName);
            }
        }
        throw ExceptionHelper.wrapError(new ErrorBuilder("Valid delete key not found for bulk DELETE statement"));
    }

    /**
     * Compares ignoring case when isCaseSensitive is false, otherwise exactly; returns -1 when
     * nothing matches.
     */
    private static int indexOf(final String[] columns, final String name, final boolean isCaseSensitive) {
        for (int index = 0; index < columns.length; ++index) {
            if (!isCaseSensitive && name.equalsIgnoreCase(columns[index])) {
                return index;
            }
            if (name.equals(columns[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Looks at the insert, delete and update parts in that order and returns the first table name
     * found, or null.
     */
    protected String getTargetTable() {
        String table = null;
        if (this.query.getInsert() != null && this.query.getInsert().getSource() != null) {
            table = this.query.getInsert().getSource().getTableName();
        }
        else if (this.query.getDelete() != null && this.query.getDelete().getSource() != null) {
            table = this.query.getDelete().getSource().getTableName();
        }
        else if (this.query.getUpdate() != null && this.query.getUpdate().getSource() != null) {
            table = this.query.getUpdate().getSource().getTableName();
        }
        return table;
    }

    /**
     * With several key columns the last one wins; the same holds for delete-key columns. Null
     * metadata leaves both names unchanged.
     */
    protected void loadKeyColumns(final FieldMap columns) throws DataException {
        if (columns != null) {
            for (final ColumnDef column : columns.getColumns()) {
                if (column.isKey()) {
                    this.primaryKeyName = column.getName();
                }
                if (Utils.toBoolean(column.getAttr("other:isDeleteKey"), false)) {
                    this.deleteKeyName = column.getName();
                }
            }
        }
    }

    /**
     * Returns a column name, not a value: the last key column, or "" when none is flagged.
     */
    public String getFirstKeyValue(final FieldMap metadata) throws DataException {
        return this.findKey(metadata, false);
    }

    /**
     * Returns the name of the first column flagged other:isGetDeleteKey, or "".
     */
    public String getGetDeleteKey(final FieldMap metadata) throws DataException {
        final String keyName = "";
        for (int index = 0; index < metadata.size(); ++index) {
            if (Utils.toBoolean(metadata.getAttr(index, "other:isGetDeleteKey"), false)) {
                return metadata.getName(index);
            }
        }
        return keyName;
    }

    /**
     * With getDeleteKey true, returns the first key column that is also flagged as delete key;
     * otherwise, or when none is, the last key column; "" when there are no keys.
     */
    public String findKey(final FieldMap metadata, final boolean getDeleteKey) throws DataException {
        String keyName = "";
        for (int index = 0; index < metadata.size(); ++index) {
            if (metadata.isKey(index)) {
                keyName = metadata.getName(index);
                if (getDeleteKey && Utils.toBoolean(metadata.getAttr(index, "other:isDeleteKey"), false)) {
                    return keyName;
                }
            }
        }
        return keyName;
    }

    /**
     * Every column whose name is not exactly one of the standard invoice fields becomes a
     * customfield element with its escaped row value. The match is case-sensitive, so the names
     * must be the lower-case ones mapFieldName produces.
     */
    private String buildCustomFields(final String[] columns, final Row row) throws DataException {
        final String[] startingColumns = { "customerid", "datecreated", "dateposted", "datedue", "termname", "batchkey", "action", "invoiceno", "ponumber", "description", "externalid", "billto", "shipto", "basecurr", "currency", "exchratedate", "exchratetype", "taxsolutionid", "nogl", "supdocid", "customfields", "itemaggregate" };
        final String[] baseValues = new String[startingColumns.length];
        for (int i = 0; i < startingColumns.length; ++i) {
            baseValues[i] = startingColumns[i];
        }
        final StringBuilder values = new StringBuilder();
        for (int j = 0; j < columns.length; ++j) {
            if (!Utils.containsExact(baseValues, columns[j])) {
                values.append(Utils.format("<customfield><customfieldname>{0}</customfieldname><customfieldvalue>{1}</customfieldvalue></customfield>", new String[] { columns[j] + "", Utils.escapeXml(row.get(columns[j])) }));
            }
        }
        return values.toString();
    }

    // Orders the invoice columns as the API expects; unknown columns collapse into "customfields".
    private String[] buildColumnOrder(final String[] columns) {
        final String[] startingColumns = { "recordno", "customerid", "datecreated", "dateposted", "datedue", "termname", "batchkey", "action", "invoiceno", "ponumber", "description", "externalid", "billto", "shipto", "basecurr", "currency", "exchratedate", "exchratetype", "taxsolutionid", "nogl", "supdocid", "customfields", "itemaggregate" };
        final ArrayList<String> finalColumns = new ArrayList<String>();
        for (int i = 0; i < columns.length; ++i) {
            // The caller's array is rewritten in place with mapped lower-case names, which the
            // caller then reads as the column list.
            columns[i] = this.mapFieldName(columns[i], this.objectName).toLowerCase();
        }
        int position = 0;
        final HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int j = 0; j < columns.length; ++j) {
            for (int k = 0; k < startingColumns.length; ++k) {
                if (startingColumns[k].equals(columns[j])) {
                    position = k;
                    map.put(startingColumns[position], position);
                    finalColumns.add(startingColumns[position]);
                    break;
                }
            }
        }
        // Unknown columns add "customfields" at most once, placed at index 21, its place in the
        // standard list. Example: ["Whendue","CUSTOMERID","Color"] maps to datedue 4 and
        // customerid 1 plus customfields 21, and sorts to customerid, datedue, customfields.
        for (int l = 0; l < columns.length; ++l) {
            if (!finalColumns.contains(columns[l])) {
                finalColumns.add("customfields");
                map.put("customfields", startingColumns.length - 2);
                break;
            }
        }
        final int[] values = new int[finalColumns.size()];
        for (int m = 0; m < finalColumns.size(); ++m) {
            if (map.get(finalColumns.get(m)) != null) {
                values[m] = map.get(finalColumns.get(m));
            }
        }
        this.sortIndices(values);
        final String[] finalOrdered = new String[map.size()];
        for (int ix = 0; ix < values.length; ++ix) {
            finalOrdered[ix] = startingColumns[values[ix]];
        }
        return finalOrdered;
    }

    /**
     * Ascending insertion sort in place; arrays of length 0 or 1 are left as they are.
     */
    private void sortIndices(final int[] values) {
        for (int len = values.length, i = 1; i < len; ++i) {
            final int tmp = values[i];
            int k = i - 1;
            while (k >= 0 && values[k] > tmp) {
                values[k + 1] = values[k];
                --k;
            }
            values[k + 1] = tmp;
        }
    }

    /**
     * Builds one create_gltransaction body, ordering fields by the ranks in the map so journalid
     * comes before datecreated, then reversedate, description and the rest. Names go through
     * mapFieldName, date fields are split into year, month and day, and ItemAggregate is written
     * as gltransactionentries.
     */
    private String buildGlTransaction(final Row[] rows, final String[] columns) throws DataException {
        final XmlBuilder xml = new XmlBuilder();
        final HashMap<String, Integer> hash = new HashMap<String, Integer>();
        hash.put("journalid", 1);
        hash.put("datecreated", 2);
        hash.put("reversedate", 3);
        hash.put("description", 4);
        hash.put("referenceno", 5);
        hash.put("sourceentity", 6);
        hash.put("customfields", 7);
        hash.put("itemaggregate", 8);
        final ColumnOrder order = new ColumnOrder(hash);
        final String[] temp = new String[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            temp[i] = this.mapFieldName(columns[i], this.objectName);
        }
        Utils.sort(temp, order);
        xml.setCollapsed(false);
        for (int j = 0; j < rows.length; ++j) {
            final String intacctOp = "create_gltransaction[0]/";
            for (int k = 0; k < temp.length; ++k) {
                final String name = this.mapFieldName(temp[k], this.objectName);
                String value = rows[j].get(this.mapFieldName(temp[k], this.objectName));
                if (Utils.contains(IntacctRequestBuilder.dateFields, name, true)) {
                    final DateTime date = Utils.parseDate(value, null);
                    // A date that fails to parse sends a null value rather than the original text.
                    value = (date == null) ? null
                            : Utils.format("\r\n    <year>{0}</year>\r\n    <month>{1}</month>\r\n    <day>{2}</day>\r\n",
                            new String[] { date.getYear() + "", date.getMonth() + "", date.getDay() + "" });
                }
                if (name.equalsIgnoreCase("ItemAggregate")) {
                    xml.put((new String[] { intacctOp + "gltransactionentries", value })[0], value, false);
                }
                else {
                    xml.put(intacctOp + name.toLowerCase(), value, false);
                }
            }
        }
        return xml.toString();
    }

    /**
     * Renders a staged child table using the object's entry name as row element and column source.
     */
    private String readChildTable(final String tableName) throws DataException {
        return this.readTempTable(tableName, this.toTableName(this.objectName));
    }

    /**
     * Opens the staged temp table named by the value and writes each row as <rowlabel> holding one
     * element per column. Columns are renamed to the internal names from the row label's metadata,
     * falling back to Utils.toInternalName. The cursor is closed even when reading fails, and an
     * error on close is ignored.
     */
    private String readTempTable(final String tableName, final String rowlabel) throws DataException {
        if (this.tempStore == null) {
            this.tempStore = ((Session) this.connection).getTempStore();
        }
        ResultCursor cursor;
        try {
            cursor = this.tempStore.open(ResultSink.forTable(tableName).getName());
        }
        catch (Exception ex) {
            throw ExceptionHelper.toChecked(ex, new ErrorBuilder(ErrorCategory.DATA_SOURCE, "Failed to read child temp table '" + tableName + "': " + Utils.messageOf(ex)));
        }
        final FieldMap columns = CriteriaHelper.loadColumns(this.requestContext, rowlabel);
        final Hashtable<String, String> columnNameMap = new Hashtable<String, String>();
        for (int j = 0; j < columns.size(); ++j) {
            final String originalName = Utils.normalizeName(columns.getName(j));
            String flatName = columns.getColumn(j).getAttr("other:internalname");
            if (Utils.isEmpty(flatName)) {
                flatName = Utils.toInternalName(originalName);
            }
            columnNameMap.put(originalName, flatName);
        }
        final String[] columnNames = cursor.columnNames();
        final StringBuilder xml = new StringBuilder();
        try {
            while (cursor.next()) {
                xml.append("  <").append(rowlabel).append(">");
                for (int i = 0; i < columnNames.length; ++i) {
                    final String columnName = columnNames[i];
                    String mappedName = columnNameMap.get(Utils.normalizeName(columnName));
                    if (Utils.isEmpty(mappedName)) {
                        mappedName = Utils.toInternalName(columnName);
                    }
                    final int columnIndex = cursor.indexOf(columnName);
                    final String rawValue = (columnIndex >= 0) ? cursor.get(columnIndex) : null;
                    final String columnValue = (rawValue == null) ? "" : Utils.escapeXml(rawValue);
                    xml.append("<").append(mappedName).append(">").append(columnValue).append("</").append(mappedName).append(">");
                }
                xml.append("</").append(rowlabel).append(">\r\n");
            }
        }
        finally {
            try {
                cursor.close();
            }
            catch (DataException ex2) {}
        }
        return xml.toString();
    }

    private Vector<List<FunctionCall>> buildInsertRequests(final String[] columns, final Row[] rows, final String operation) throws DataException {
        return this.buildRows(columns, null, rows, operation);
    }

    /**
     * Only name, description and parentfolder are sent, under each column's mapped name. The path
     * uses kind 2, so a create becomes "create_supdocfolder[0]/" followed by the mapped name.
     */
    private String buildFolderRequest(final String[] columns, final Row[] rows, final String operation) throws DataException {
        final XmlBuilder xml = new XmlBuilder();
        xml.setCollapsed(false);
        final int index = 0;
        final String[] folderStringArray = { "name", "description", "parentfolder" };
        for (int i = 0; i < rows.length; ++i) {
            for (int j = 0; j < folderStringArray.length; ++j) {
                if (Utils.containsExact(columns, folderStringArray[j])) {
                    final ColumnDef column = this.columnMetadata.getColumn(folderStringArray[j]);
                    final String intacctOp = this.buildTablePath(operation, 2) + "[" + index + "]/";
                    final String value = rows[i].get(column.getName());
                    xml.put(intacctOp + column.getAttr("other:mappedname"), value, true);
                }
            }
        }
        return xml.toString();
    }

    /**
     * Turns each row into one function body. The table kind chooses key handling, aggregate
     * expansion, date formats and path shape. Calls are grouped 100 per group, the last row closes
     * its group, and invoice rows always form a group of one.
     */
    private Vector<List<FunctionCall>> buildRows(final String[] columns, final String[] entryNames, final Row[] rows, final String operation) throws DataException {
        final int tableType = getTableKind(this.objectName);
        final boolean invoiceTable = tableType == 2;
        final boolean batchTable = tableType == 1;
        final boolean vendorGroupTable = tableType == 3;
        final boolean anyTable = tableType != 0;
        final Vector<List<FunctionCall>> results = new Vector<List<FunctionCall>>();
        List<FunctionCall> wrappers = new ArrayList<FunctionCall>();
        int count = 0;
        final XmlBuilder xml = new XmlBuilder();
        xml.setCollapsed(false);
        for (int x = 0; x < rows.length; ++x) {
            String[] pair = new String[0];
            if (vendorGroupTable) {
                // For vendor groups whose GroupType is ALL or missing, MemberFilters and SortField
                // must both be present.
                if (!this.isMemberFiltersRow(rows[x])) {
                    throw ExceptionHelper.wrapError(new ErrorBuilder.Builder().withCategory(ErrorCategory.SQL).withCode(393218).withMessage(Utils.format("Columns 'MemberFilters', 'SortField' are required to insert to table '{0}'.", new String[] { this.objectName })).build());
                }
            }
            else if (Utils.equalsIgnoreCase(this.objectName, "Transactionruledetail") && this.queryType == StatementType.INSERT && rows[x].get("Itemglgroupkey") == null) {
                throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.SQL, 393218, Utils.format("Inserts into '{0}' require {1}.", new String[] { this.objectName, "Itemglgroupkey" })));
            }
            for (int y = 0; y < columns.length; ++y) {
                boolean keep = true;
                String columnName;
                if (this.useLegacy) {
                    columnName = this.mapFieldName(columns[y], this.objectName);
                }
                else {
                    columnName = columns[y];
                }
                if (Utils.equalsIgnoreCase("", this.objectName)) {
                    columnName = this.mapFieldName(columns[y], this.objectName);
                }
                ColumnDef column;
                // Columns unknown to the metadata are accepted on the special table kinds as
                // untyped definitions; for ordinary tables the metadata lookup is used as is.
                if (!this.columnMetadata.isColumn(columnName) && anyTable) {
                    column = new ColumnDef(columnName, "");
                }
                else {
                    column = this.columnMetadata.getColumn(columnName);
                }
                final String name = column.getName();
                final boolean key = column.isKey();
                // A legacy invoice key is written as the key attribute of the function element
                // instead of a child element.
                if (key && this.useLegacy && invoiceTable) {
                    final String keyval = rows[x].get(name);
                    xml.putValue(this.buildTablePath(operation, tableType) + "@key", keyval);
                }
                else {
                    final String intacctOp = this.buildTablePath(operation, tableType) + "[0]/";
                    String value = rows[x].get(name);
                    // Falls back to the original column name because legacy renaming may have
                    // changed the name the row was stored under.
                    if (Utils.isEmpty(value)) {
                        value = rows[x].get(columns[y]);
                    }
                    boolean complexType = false;
                    final int type = column.getType();
                    if (type == Types.BOOLEAN) {
                        value = Utils.normalizeName(value);
                    }
                    else if (anyTable && !vendorGroupTable) {
                        if (Utils.equalsIgnoreCase(name, IntacctRequestBuilder.itemAggregateName)) {
                            // Writing line items through the aggregate column needs
                            // IncludeDetailAggregate on, otherwise error 327683 is raised.
                            if (!Utils.toBoolean(this.connection.get("IncludeDetailAggregate"), false)) {
                                throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "The IncludeDetailAggregate connection property must be set to true");
                            }
                            String beginAggregate = "";
                            String endAggregate = "";
                            String partName = "";
                            final String allocaDetail = "";
                            if (Utils.equalsIgnoreCase(this.objectName, "GLACCTGRP")) {
                                // The list type is found from the tag name inside the value; a
                                // value ending in "#TEMP" names a staged temp table whose rows are
                                // rendered instead.
                                if (Utils.containsIgnoreCase(value, "ACCTRANGE_ItemList", true)) {
                                    final String memberType = this.getGlMemberType(this.objectName, "Accounts");
                                    beginAggregate = "<" + memberType + "_ItemList>";
                                    endAggregate = "</" + memberType + "_ItemList>";
                                    partName = "GLACCTRANGES";
                                    if (Utils.endsWith(value, "#TEMP", true)) {
                                        value = this.readTempTable(value, memberType);
                                    }
                                }
                                else if (Utils.containsIgnoreCase(value, "GLCOACATMEMBER_ItemList", true)) {
                                    final String memberType = this.getGlMemberType(this.objectName, "Category");
                                    beginAggregate = "<" + memberType + "_ItemList>";
                                    endAggregate = "</" + memberType + "_ItemList>";
                                    partName = "GLCATGRPS";
                                    if (Utils.endsWith(value, "#TEMP", true)) {
                                        value = this.readTempTable(value, memberType);
                                    }
                                }
                                else if (Utils.containsIgnoreCase(value, "GLACCTGRPMEMBER_ItemList", true)) {
                                    final String memberType = this.getGlMemberType(this.objectName, "Groups");
                                    beginAggregate = "<" + memberType + "_ItemList>";
                                    endAggregate = "</" + memberType + "_ItemList>";
                                    partName = "GLACCTGRPS";
                                    if (Utils.endsWith(value, "#TEMP", true)) {
                                        value = this.readTempTable(value, memberType);
                                    }
                                }
                                else if (Utils.containsIgnoreCase(value, "GLCOMPGRPMEMBER_ItemList", true)) {
                                    final String memberType = this.getGlMemberType(this.objectName, "Computation");
                                    beginAggregate = "<" + memberType + "_ItemList>";
                                    endAggregate = "</" + memberType + "_ItemList>";
                                    partName = "GLCOMPGRPS";
                                    if (Utils.endsWith(value, "#TEMP", true)) {
                                        value = this.readTempTable(value, memberType);
                                    }
                                }
                            }
                            else {
                                beginAggregate = "<" + this.toTableName(this.objectName) + "_ItemList>";
                                endAggregate = "</" + this.toTableName(this.objectName) + "_ItemList>";
                                if (!Utils.isEmpty(value) && Utils.endsWith(value, "#TEMP", true) && !Utils.isEmpty(this.toTableName(this.objectName))) {
                                    value = this.readChildTable(value);
                                }
                            }
                            complexType = true;
                            if (Utils.startsWith(value, beginAggregate, true)) {
                                value = value.substring(beginAggregate.length(), value.length() - beginAggregate.length() - 1);
                            }
                            if (Utils.endsWith(value, endAggregate, true)) {
                                value = value.substring(0, value.length() - endAggregate.length() - 1);
                            }
                            // Outside GLACCTGRP the element name for the item list comes from
                            // FieldNameUtil.toXmlName of the object name.
                            if (!Utils.equalsIgnoreCase(this.objectName, "GLACCTGRP")) {
                                if (Utils.equalsIgnoreCase(this.objectName, "")) {
                                    partName = FieldNameUtil.toXmlName(this.objectName.toLowerCase(), true);
                                }
                                else {
                                    partName = FieldNameUtil.toXmlName(this.objectName.toLowerCase(), this.useLegacy);
                                }
                            }
                            // The aggregate pair is held back and added after every other column
                            // of the row.
                            pair = new String[] { intacctOp + (Utils.isEmpty(partName) ? name : partName), value };
                        }
                        else if (invoiceTable) {
                            // Invoice writes are only built with the legacy syntax; the newer one
                            // fails with advice to turn UseLegacy on.
                            if (!this.useLegacy) {
                                throw ErrorFactory.create(393220, ErrorCategory.SQL, Utils.format("The operation is not supported for table [{0}] in the API. Set UseLegacy to true.", new String[] { this.objectName }));
                            }
                            if (!Utils.contains(IntacctRequestBuilder.dateFields, name, true) && type != Types.DATE && type != Types.TIMESTAMP) {
                                // Invoice custom fields are gathered from every column outside the
                                // standard invoice list, and the bill-to value is wrapped as a
                                // contactname element.
                                if (Utils.equalsIgnoreCase(name, "customfields") && Utils.equalsIgnoreCase(this.objectName, "arinvoice")) {
                                    complexType = true;
                                    pair = new String[] { intacctOp + "customfields", this.buildCustomFields(entryNames, rows[x]) };
                                    xml.put(pair[0], pair[1], false);
                                }
                                else if (Utils.equalsIgnoreCase(name, "billto")) {
                                    complexType = true;
                                    final String billtoTemplate = "<contactname>" + Utils.escapeXml(value) + "</contactname>";
                                    pair = new String[] { intacctOp + "billto", billtoTemplate };
                                    xml.put(pair[0], pair[1], false);
                                }
                                else if (Utils.equalsIgnoreCase(name, IntacctRequestBuilder.subtotalAggregateName.toLowerCase())) {
                                    // Subtotal items are written under the alias name from
                                    // FieldNameUtil.toAliasName, or under the column name when
                                    // that alias is empty.
                                    final String beginAggregate2 = "<Sodocumentsubtotals_ItemList>";
                                    final String endAggregate2 = "</Sodocumentsubtotals_ItemList>";
                                    complexType = true;
                                    if (value.toLowerCase().startsWith(beginAggregate2.toLowerCase())) {
                                        value = value.substring(beginAggregate2.length(), value.length() - beginAggregate2.length() - 1);
                                    }
                                    if (value.toLowerCase().endsWith(endAggregate2.toLowerCase())) {
                                        value = value.substring(0, value.length() - endAggregate2.length() - 1);
                                    }
                                    final String subtotalPartName = FieldNameUtil.toAliasName(this.objectName.toLowerCase());
                                    pair = new String[] { intacctOp + (Utils.isEmpty(subtotalPartName) ? name : subtotalPartName), value };
                                }
                            }
                            else {
                                // Invoice date fields become nested year, month and day elements;
                                // an unparseable date gives null.
                                final DateTime date = Utils.parseDate(value, null);
                                value = (date == null) ? null
                                        : Utils.format("\r\n    <year>{0}</year>\r\n    <month>{1}</month>\r\n    <day>{2}</day>\r\n",
                                        new String[] { date.getYear() + "", date.getMonth() + "", date.getDay() + "" });
                                keep = false;
                            }
                        }
                    }
                    else if (vendorGroupTable && Utils.equalsIgnoreCase(name, "MemberFilters")) {
                        // MemberFilters is expanded by addMemberFilters, and continue skips the
                        // plain write of this column.
                        this.addMemberFilters(xml, value, intacctOp);
                        continue;
                    }
                    if (type == Types.TIMESTAMP) {
                        final DateTime date = Utils.parseDate(value, null);
                        value = (date == null) ? null : date.format("");
                    }
                    if (type == Types.DATE) {
                        final DateTime date = Utils.parseDate(value, null);
                        // DATE values are sent as yyyy-MM-dd in legacy mode and MM/dd/yyyy
                        // otherwise; unparseable values become null.
                        if (this.useLegacy) {
                            value = (date == null) ? null : date.format("yyyy-MM-dd");
                        }
                        else {
                            value = (date == null) ? null : date.format("MM/dd/yyyy");
                        }
                    }
                    if (!complexType) {
                        String path;
                        // Invoice paths turn dots and underscores into slashes and lower-case
                        // them, such as "shipto_contactname" to "shipto/contactname". Batch keys
                        // keep their internal name. Other tables use the internal name with dots
                        // turned into slashes.
                        if (invoiceTable) {
                            path = intacctOp + Utils.replaceAll(Utils.replaceAll(key ? getColumnName(column) : name, ".", "/"), "_", "/").toLowerCase();
                        }
                        else if (batchTable) {
                            path = intacctOp + (key ? getColumnName(column) : Utils.replaceAll(getColumnName(column), ".", "/").toLowerCase());
                        }
                        else {
                            path = intacctOp + Utils.replaceAll(getColumnInternalName(column, this.getQueryType()), ".", "/");
                        }
                        xml.put(path, value, keep);
                    }
                }
            }
            if (pair.length > 0) {
                xml.put(pair[0], pair[1], false);
            }
            String key2 = null;
            if (!Utils.isEmpty(this.primaryKeyName)) {
                key2 = rows[x].get(this.primaryKeyName);
            }
            wrappers.add(new FunctionCall("", xml.toString(), key2));
            // A group is closed at 100 calls, at the last row, or after every invoice row.
            if (++count == 100 || x + 1 == rows.length || invoiceTable) {
                results.add(wrappers);
                wrappers = new ArrayList<FunctionCall>();
                count = 0;
            }
            xml.clear();
        }
        return results;
    }

    // Copies every MEMBERFILTERS entry of the given XML into the request, renumbered from zero.
    private void addMemberFilters(final XmlBuilder xml, final String value, final String intacctOp) throws DataException {
        final XmlReader oldXml = new XmlReader();
        oldXml.load(value);
        oldXml.setTrimmed(true);
        oldXml.setStrict(true);
        oldXml.parse();
        int index = 1;
        // Source entries are numbered from 1 and output entries from 0, and copying stops at the
        // first missing index. Two source entries give MEMBERFILTERS[0] and MEMBERFILTERS[1].
        // basePath drops the trailing slash of intacctOp.
        final String sourceTemplate = "/filter/MEMBERFILTERS[{0}]";
        final String basePath = intacctOp.substring(0, intacctOp.length() - 1);
        String path = Utils.formatOne(sourceTemplate, Utils.toStr(index));
        String mf = Utils.formatOne("/MEMBERFILTERS[{0}]", Utils.toStr(0));
        while (oldXml.hasPath(path)) {
            oldXml.select(path);
            for (int x = 0; x < oldXml.childCount(); ++x) {
                xml.putValue(basePath + mf + "/" + oldXml.childName(x), oldXml.childValue(x));
            }
            index++;
            path = Utils.formatOne(sourceTemplate, Utils.toStr(index));
            mf = Utils.formatOne("/MEMBERFILTERS[{0}]", Utils.toStr(index - 1));
        }
    }

    /**
     * Only groups whose GroupType is ALL, or unset, need both MemberFilters and SortField; any
     * other group type passes.
     */
    private boolean isMemberFiltersRow(final Row row) throws DataException {
        boolean flag = true;
        if (Utils.equalsIgnoreCase(Utils.defaultIfNull(row.get("GroupType"), "ALL"), "ALL")) {
            flag = (row.get("MemberFilters") != null && row.get("SortField") != null);
        }
        return flag;
    }

    /**
     * Maps INSERT, UPDATE and DELETE to the function verbs create, update and delete; every other
     * type gives "".
     */
    public String getOperationName() {
        String op = "";
        if (this.queryType != StatementType.UNKNOWN) {
            if (this.queryType == StatementType.INSERT) {
                op = "create";
            }
            else if (this.queryType == StatementType.UPDATE) {
                op = "update";
            }
            else if (this.queryType == StatementType.DELETE) {
                op = "delete";
            }
        }
        return op;
    }

    /**
     * Kind 1 appends "/" and the upper-cased object, kind 2 appends "_" and the mapped name,
     * others "/" and the name as is. Examples: ("create", 2) on ARINVOICE gives "create_invoice";
     * ("update", 1) on GLBATCH gives "update/GLBATCH".
     */
    public String buildTablePath(final String operation, final int type) {
        String suffix;
        switch (type) {
            case 1: {
                suffix = "/" + this.objectName.toUpperCase();
                break;
            }
            case 2: {
                suffix = "_" + mapObjectName(this.objectName.toLowerCase());
                break;
            }
            default: {
                suffix = "/" + this.objectName;
                break;
            }
        }
        return operation + suffix;
    }

    /**
     * Uses the internal name or else the column name, and returns null for client-side columns.
     * For INSERT and UPDATE a name holding "#" is cut at the last "#" with its first letter
     * upper-cased, so "customer#1" becomes "Customer"; names without "#" stay as they are.
     */
    public static String getColumnInternalName(final ColumnDef column, final StatementType queryType) {
        String attribute = "";
        if (column != null) {
            attribute = column.getAttr("other:internalname");
            try {
                if (Utils.toBoolean(column.getAttr("other:clientside"), false)) {
                    return null;
                }
            }
            catch (RuntimeException ex) {}
            if (Utils.isEmpty(attribute)) {
                attribute = column.getName();
            }
        }
        if (queryType == StatementType.INSERT || queryType == StatementType.UPDATE) {
            final String capitalized = attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
            final int hash = capitalized.lastIndexOf("#");
            if (hash > -1) {
                attribute = capitalized.substring(0, hash);
            }
        }
        return attribute;
    }

    /**
     * Same lookup as getColumnInternalName without the "#" handling; client-side columns give
     * null.
     */
    public static String getColumnName(final ColumnDef column) {
        String attribute = "";
        if (column != null) {
            attribute = column.getAttr("other:internalname");
            try {
                if (Utils.toBoolean(column.getAttr("other:clientside"), false)) {
                    return null;
                }
            }
            catch (RuntimeException ex) {}
            if (Utils.isEmpty(attribute)) {
                attribute = column.getName();
            }
        }
        return attribute;
    }

    /**
     * A name not found in the metadata is returned unchanged.
     */
    public static String mapColumnName(final String columnName, final FieldMap metadata) throws DataException {
        String attribute = columnName;
        final ColumnDef column = CriteriaHelper.findColumn(columnName, metadata);
        if (column != null) {
            attribute = getColumnName(column);
        }
        return attribute;
    }

    /**
     * Reads every staged row into a sink keyed by lower-cased column name, replacing ">null</"
     * with "></" in each value. For GLBatch updates, aggregate columns are gathered and, at the
     * key column, merged with existing entries read by key, cleaned, added to the query fields and
     * set on the row.
     */
    protected Row[] readRows(final RowReader reader) throws DataException {
        final int rowCount = this.tempTable.rowCount();
        final Row[] updateRows = new Row[rowCount];
        final String[] entryNames = reader.entryNames;
        final String[] keyNames = reader.keyNames;
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            this.tempTable.next();
            updateRows[rowIndex] = this.requestContext.createSink();
            int entryIndex = 0;
            String aggregateXml = "";
            for (final String keyName : keyNames) {
                final String entryName = entryNames[entryIndex];
                final String value = this.tempTable.get(this.tempTable.indexOf(keyName));
                if (Utils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                    if (Utils.equalsIgnoreCase(entryName, IntacctRequestBuilder.itemAggregateName) && this.queryType == StatementType.UPDATE) {
                        final String tempValue = value.replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>", "");
                        // The first aggregate value is only held in aggregateXml; the row receives
                        // it when the key column is reached or when another aggregate column
                        // appends to it.
                        if (!Utils.isEmpty(aggregateXml)) {
                            aggregateXml = aggregateXml + tempValue;
                            updateRows[rowIndex].set(IntacctRequestBuilder.itemAggregateName, aggregateXml);
                        }
                        else {
                            aggregateXml = tempValue;
                        }
                        ++entryIndex;
                        continue;
                    }
                    if (this.columnMetadata.isColumn(entryName) && this.columnMetadata.getColumn(entryName).isKey() && this.queryType == StatementType.UPDATE) {
                        if (this.includeGlEntries) {
                            final String tempValue = this.readItemList(value, this.objectName).replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>", "");
                            final String tempAggregate = aggregateXml.replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>", "");
                            aggregateXml = tempValue + tempAggregate;
                        }
                        aggregateXml = this.stripNulls(aggregateXml);
                        this.addItemAggregate(aggregateXml);
                        updateRows[rowIndex].set(IntacctRequestBuilder.itemAggregateName, aggregateXml);
                    }
                }
                final String cleanedValue = Utils.replaceTokens(value, ">null</", "></");
                updateRows[rowIndex].set(keyName.toLowerCase(), cleanedValue);
                ++entryIndex;
            }
        }
        return updateRows;
    }

    /**
     * Builds the single row of a one-statement write. NULL values become "" under the original
     * name, TIME and DATE values are reformatted, and legacy or document-table names go through
     * mapFieldName while other names stay as written.
     */
    protected Row[] buildRowValues() throws DataException {
        final Row row = SinkFactory.create();
        for (final FilterField field : this.query.getSource().getFields()) {
            if (field.getValue().getResolved().getType() == ValueType.NULL) {
                row.set(field.getName(), "");
            }
            else {
                final String value = field.getValue().getResolved().asString("");
                if (field.getValue().getResolved().getTypeCode() == Types.TIME) {
                    final String formatedTime = DateTime.parse(value).format("");
                    row.set(this.mapFieldName(field.getName(), this.objectName), formatedTime);
                }
                else if (field.getValue().getResolved().getTypeCode() == Types.DATE) {
                    final String formatedTime = DateTime.parse(value).format("MM/dd/yyyy");
                    row.set(this.mapFieldName(field.getName(), this.objectName), formatedTime);
                }
                else if (this.useLegacy || indexOf(IntacctRequestBuilder.docParidTables, this.objectName, false) > -1) {
                    row.set(this.mapFieldName(field.getName(), this.objectName), value);
                }
                else {
                    row.set(field.getName(), value);
                }
            }
        }
        return new Row[] { row };
    }

    /**
     * Checks the invoice list first, then the batch list, then the vendor-group list, returning 2,
     * 1, 3 or 0.
     */
    public static int getTableKind(final String tableName) {
        if (Utils.contains(IntacctRequestBuilder.arInvoiceTables, tableName, true)) {
            return 2;
        }
        if (Utils.contains(IntacctRequestBuilder.batchTables, tableName, true)) {
            return 1;
        }
        if (Utils.contains(IntacctRequestBuilder.vendorGroupTables, tableName, true)) {
            return 3;
        }
        return 0;
    }

    /**
     * Example: "ARINVOICE" gives "invoice" and "SODOCUMENT" gives "sotransaction"; an unmapped
     * name is returned as it was passed, case kept.
     */
    public static String mapObjectName(final String objectName) {
        if (IntacctRequestBuilder.objectNameMap.size() == 0) {
            IntacctRequestBuilder.objectNameMap.put("arinvoice", "invoice");
            IntacctRequestBuilder.objectNameMap.put("sodocument", "sotransaction");
            IntacctRequestBuilder.objectNameMap.put("podocument", "potransaction");
            IntacctRequestBuilder.objectNameMap.put("invdocument", "ictransaction");
            IntacctRequestBuilder.objectNameMap.put("supdocfolder", "supdocfolder");
            IntacctRequestBuilder.objectNameMap.put("sorecurdocument", "recursotransaction");
        }
        if (IntacctRequestBuilder.objectNameMap.containsKey(objectName.toLowerCase())) {
            return IntacctRequestBuilder.objectNameMap.get(objectName.toLowerCase());
        }
        return objectName;
    }

    /**
     * Appends the aggregate as a new field and hands the whole list to the update part of the
     * statement.
     */
    public void addItemAggregate(final String itemAggregateXml) {
        final SortCollection fields = this.query.getSource().getFields();
        final ValueExpression value = new ValueExpression(new ResolvedValue(ValueType.STRING, itemAggregateXml));
        fields.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateName, value));
        this.query.getUpdate().getSource().setFields(fields);
    }

    /**
     * Rebuilds the statement's fields so the item aggregate holds any existing GL entries followed
     * by the supplied ones, with list tags removed and null placeholders emptied. Without a
     * supplied aggregate the fetched list is added as it was read, tags included.
     */
    public void prepareGlEntries() throws DataException {
        final SortCollection fields = new SortCollection();
        boolean hasItemAggregate = false;
        String glAggregate = "";
        if (this.includeGlEntries) {
            glAggregate = Utils.replaceTokens(this.readItemList(this.queryBuilder.getRecordNoValue(), this.objectName), ">null</", "></");
        }
        for (final FilterField field : this.query.getSource().getFields()) {
            if (Utils.equalsIgnoreCase(field.getName(), IntacctRequestBuilder.itemAggregateName)) {
                if (!Utils.isEmpty(glAggregate)) {
                    final String entries = glAggregate.replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>", "");
                    final String update = this.stripNulls(entries + field.getValue().getResolved().asString(""));
                    final ValueExpression expr = new ValueExpression(new ResolvedValue(ValueType.STRING, update));
                    fields.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateName, expr));
                    hasItemAggregate = true;
                    continue;
                }
                final ValueExpression expr = new ValueExpression(new ResolvedValue(ValueType.STRING, this.stripNulls(field.getValue().getResolved().asString(""))));
                fields.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateName, expr));
                hasItemAggregate = true;
                continue;
            }
            fields.add(field);
        }
        if (!hasItemAggregate) {
            final ValueExpression value = new ValueExpression(new ResolvedValue(ValueType.STRING, glAggregate));
            fields.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateName, value));
        }
        this.query.getSource().setFields(fields);
    }

    /**
     * Both upper- and lower-case null markers between tags become empty elements, such as
     * "<AMOUNT>NULL</AMOUNT>" to "<AMOUNT></AMOUNT>".
     */
    private String stripNulls(final String update) {
        return Utils.replaceTokens(Utils.replaceTokens(update, ">NULL</", "></"), ">null</", "></");
    }

    /**
     * Two columns: OBJECTKEY as VARCHAR (java.sql.Types 12) and Whenmodified as TIMESTAMP (93),
     * whose internal name is ACCESSTIME. Built once on first use and shared by every instance.
     */
    public static FieldMap getKeyMetadata() throws DataException {
        if (IntacctRequestBuilder.keyMetadata.size() == 0) {
            synchronized (IntacctRequestBuilder.keyMetadata) {
                final ColumnDef[] columns = new ColumnDef[2];
                columns[0] = new ColumnDef("OBJECTKEY", 12, 0);
                final Hashtable<String, String> attr = new Hashtable<String, String>();
                attr.put("other:internalname", "ACCESSTIME");
                columns[1] = new ColumnDef(new ColumnDef("Whenmodified", 93, 0), attr);
                IntacctRequestBuilder.keyMetadata.add(columns);
            }
        }
        return IntacctRequestBuilder.keyMetadata;
    }

    /**
     * Removes every occurrence of each excluded name with exact, case-sensitive matching, stopping
     * early once the list is empty.
     */
    private static void removeColumns(final ArrayList<String> entryNames, final ArrayList<String> excludedColumns) {
        if (entryNames == null || entryNames.size() == 0) {
            return;
        }
        if (excludedColumns == null || excludedColumns.size() == 0) {
            return;
        }
        for (final String column : excludedColumns) {
            while (entryNames.size() != 0) {
                if (!entryNames.remove(column)) {
                    break;
                }
            }
            if (entryNames.size() == 0) {
                break;
            }
        }
    }

    public StatementType getQueryType() {
        return this.queryType;
    }

    // Derives a control id from the request body; repeated bodies get a running suffix.
    private String makeControlId(final String value) throws DataException {
        try {
            // Example: the first body with hash prefix h gets h, the next identical body h1, the
            // one after h2; different bodies keep their own counts.
            String hash = Utils.hash(value).substring(0, 16);
            if (this.controlIdCounts.containsKey(hash)) {
                final Integer next = this.controlIdCounts.get(hash) + 1;
                this.controlIdCounts.put(hash, next);
                hash += next;
            }
            else {
                this.controlIdCounts.put(hash, 0);
            }
            return hash;
        }
        catch (Exception e) {
            throw ExceptionHelper.toChecked(e);
        }
    }

    static {
        // Shared defaults: the object-name map starts empty for mapObjectName to fill, and the
        // aggregate pseudo-column names are fixed here.
        objectNameMap = new Hashtable<String, String>();
        dateFields = new String[] { "DATEDUE", "DATEPOSTED", "DATECREATED", "CREATEDDATE", "EXCHRATEDATE", "REVERSEDATE" };
        IntacctRequestBuilder.senderId = "YOUR_SENDER_ID";
        IntacctRequestBuilder.senderPassword = "";
        itemAggregateName = "ItemAggregate";
        subtotalAggregateName = "SubtotalAggregate";
        keyMetadata = new FieldMap();
    }

    /**
     * One function element to send: its control id, its XML body, and the key of the affected row,
     * which is null when built with the two-argument constructor.
     */
    class FunctionCall
    {
        private String controlId;
        private String body;
        private String key;

        public FunctionCall(final String controlId, final String body) {
            this.controlId = controlId;
            this.body = body;
        }

        public FunctionCall(final String controlId, final String body, final String key) {
            this.controlId = controlId;
            this.body = body;
            this.key = key;
        }

        public String getControlId() {
            return this.controlId;
        }

        public String getBody() {
            return this.body;
        }

        public String getKey() {
            return this.key;
        }
    }
}
