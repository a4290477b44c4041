/*
 * Builds the XML request bodies for a query against the remote service, either through the base
 * builder or, when the table's properties name a document-parameter table, through its own query
 * forms. initialize reads those properties and must run before any request is built, because
 * useDocParIdTable, objectName and docParId select every later branch. buildRequest picks a count,
 * read-more or full query form and wraps it. postProcess can then, for one document object, fetch
 * a second subtotal query per row and store its result as a session aggregate.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

public class IntacctRequestBuilder2 extends BaseRequestBuilder
{
	/**
	 * Name of the document-parameter table from the "other:docparidtable" property; empty when the
	 * property is absent.
	 */
	private String objectName;
	/**
	 * Value of the "other:docparid" property, shortened by stripDetailSuffix during initialize.
	 */
	private String docParId;
	/**
	 * True only when objectName is non-empty; chooses between the base request path and the forms
	 * built here.
	 */
	private boolean useDocParIdTable;

	@Override
	public void initialize(Connection connection) throws DataException
	{
		String tableName = ((SourceTable) connection.getObject("query")).getTable().getName();

		this.objectName = (StringUtil.nvl(CriteriaHelper.getTableProperties(connection, tableName, true).get("other:docparidtable"),""));
		this.docParId = (StringUtil.nvl(CriteriaHelper.getTableProperties(connection, tableName, true).get("other:docparid"),""));
		// Both property values become "" through nvl, so a missing property turns the
		// table-specific path off instead of leaving a null name.
		this.useDocParIdTable = !StringUtil.isNullOrEmpty(this.objectName);
		// Runs after objectName is set, because the stripping rule tests objectName.
		this.docParId = stripDetailSuffix(this.docParId, this.objectName);

		super.initialize(connection);
	}

	@Override
	protected String getDocParId()
	{
		// The DOCPARID property applies only on the base path; with a document-parameter table,
		// docParId is written into the request instead.
		if (!this.useDocParIdTable)
		{
			String documentNumber = this.properties.get("DOCPARID");
			
			if (!StringUtil.isNullOrEmpty(documentNumber) && IntacctRequestBuilder.isDocumentTable(this.tableName))
			{
				return documentNumber;
			}
		}
		return "";
	}

	@Override
	public String getObjectName()
	{
		// For example, a table with a docparidtable property of "X" reports "X" as its object, and
		// any other table reports its own table name.
		return this.useDocParIdTable ? this.objectName : this.tableName;
	}

	@Override
	protected void addFieldNames(ArrayList<String> fieldNames)
	{
		fieldNames.add("CUSTOMFIELDS");
	}

	@Override
	public String buildRequest(UpdateSink row, String xmlns, int pagesize, String parentkey, boolean requestCountOnly) throws DataException
	{
		// Without a document-parameter table, the base builder handles every request form.
		if (!this.useDocParIdTable)
		{
			return super.buildRequest(row, xmlns, pagesize,  parentkey, requestCountOnly);
		}
		
		this.criteria.setCountOnly(requestCountOnly); 
		String selectForm;
		
		if (requestCountOnly)
		{
			// A count request with neither xmlns nor parentkey uses readByQuery; if either is
			// present, it uses a readMore element that names the object.
			selectForm = StringUtil.isNullOrEmpty(xmlns) && StringUtil.isNullOrEmpty(parentkey) ? buildReadByQuery(row, pagesize, requestCountOnly) : buildReadMore(parentkey, requestCountOnly);
		}
		else
		{
			selectForm = this.buildReadByQuery(row, pagesize, requestCountOnly);
		}
		
		return wrapRequest(row, selectForm);
	}
	
	private String buildReadByQuery(UpdateSink row, int pagesize, boolean requestCountOnly) throws DataException
	{
		// Clears the criteria before the filter and ordering are read below.
		this.criteria.reset();
		
		ArrayList<String> fieldNames = getFieldNames();
		
		XmlPathWriter xmlRequest = new XmlPathWriter();
		xmlRequest.setFormatted(false);
		
		if (requestCountOnly)
		{
			// The count form writes the object name and filter unchanged into a readByQuery
			// element, with fields as one comma-joined list.
			String relpath = "readByQuery[0]/";
			xmlRequest.put(relpath + "object", this.objectName, false);
			xmlRequest.put(relpath + "fields", StringUtil.join(",", fieldNames), false);
			xmlRequest.put(relpath + "query", this.criteria.getFilter(), false);
			xmlRequest.put(relpath + "pagesize", pagesize + "", false);
			xmlRequest.put(relpath + "docparid", this.docParId, false);
			xmlRequest.put(relpath + "returnFormat", getReturnFormat(), false);
		}
		else
		{
			String relpath = "query[0]/";
			// The full form normalizes the object name, writes each field separately, and leaves
			// out the filter element when the criteria produce an empty filter.
			xmlRequest.put(relpath + "object", StringUtil.normalizeName(this.objectName), false);
			appendFields(xmlRequest, relpath, StringUtil.split(StringUtil.join(",", fieldNames), ","), null);
			xmlRequest.put(relpath + "docparid", this.docParId, false);
			
			String docParIdTableFilter = this.criteria.getFilter();
			
			if (!StringUtil.isNullOrEmpty(docParIdTableFilter))
			{
				xmlRequest.put(relpath + "filter", docParIdTableFilter, false);
			}
			
			appendSorting(xmlRequest, relpath, this.criteria.getOrderBy());
			
			boolean showPrivate = StringUtil.toBoolean(row.get("ShowPrivateEntityData"), false);
			appendOptions(xmlRequest, relpath, true, showPrivate,  getReturnFormat());
			
			xmlRequest.put(relpath + "pagesize", pagesize + "", false);
			// An empty offset from getOffset is sent as "0", so the first page starts at the
			// beginning.
			xmlRequest.put(relpath + "offset", StringUtil.isNullOrEmpty(getOffset()) ? "0" : getOffset(), false);			
		}
		
		return xmlRequest.toString();
	}
	
	private String buildReadMore(String parentId, boolean requestCountOnly) throws DataException
	{
		XmlPathWriter xmlRequest = new XmlPathWriter();
		xmlRequest.setFormatted(false);
		
		String relPath = "readMore[0]/";
	
		// Sends the object name when counting or when there is no parent id, and the parent id as
		// resultId otherwise.
		if (requestCountOnly || StringUtil.isNullOrEmpty(parentId))
		{
			xmlRequest.put(relPath + "object", this.objectName, false);
		}
		else
		{
			xmlRequest.put(relPath + "resultId", parentId, false);
		}
		
		return xmlRequest.toString();
	}
	
	@Override
	public void postProcess(UpdateSink row) throws DataException
	{
		// Extra work happens only when subtotals are on, readByQuery is in use, the object is
		// SODOCUMENT in any case, and the subtotal aggregate already exists.
		if (this.subtotalsEnabled && this.useReadByQuery() && StringUtil.equalsIgnoreCase(this.getObjectName(), "SODOCUMENT") && this.getAggregates().get(IntacctRequestBuilder.subtotalAggregateName) != null)
		{
			// The row's key-column value becomes the DOCHDRID that the subtotal query filters on.
			String documentKey = this.fetchSubtotals(row.get(StringUtil.normalizeName(this.getKeyColumn())));
			
			// The aggregate is kept unchanged when the subtotal fetch returns nothing.
			if (!StringUtil.isNullOrEmpty(documentKey))
			{
				this.session.putAggregate(IntacctRequestBuilder.subtotalAggregateName, documentKey);
			}
		}
	}
	
	private String fetchSubtotals(String dochdrid) throws DataException
	{
		// The field list comes from the loaded subtotal columns, with CUSTOMFIELDS left out.
		Hashtable columnsMap = QueryBuilder.buildColumnMap(CriteriaHelper.loadColumns(this.session, "Sodocumentsubtotals"));
		
		ArrayList queryFields = new ArrayList();
		
		for (String column : StringUtil.keysOf(columnsMap))
		{
			if(!StringUtil.equalsIgnoreCase(column, "CUSTOMFIELDS")) queryFields.add(column);
		}
		
		String fields = StringUtil.normalizeList(StringUtil.join(",", queryFields));

		RequestFactory request = new RequestFactory(this.session, this.properties);
		UpdateSink row = request.createRow();
		row.put("data", this.wrapRequest(row, this.buildSubtotalQuery(dochdrid, fields)));
		row.put("tablename", "Sodocumentsubtotals");
		row.put("pushedrows", "0");
		// A limit of -1 and zero pushed rows are passed with the wrapped request to fetchRows.
		row.put("limit", "-1");
		
		// The column map is stored on the session before fetchRows runs, and the aggregate is
		// extracted from the fetched rows.
		this.session.setAttribute("columnsMap", columnsMap);
		return QueryBuilder.extractAggregate("Sodocumentsubtotals", this.session.fetchRows(new PagedQueryResult(), row), fields);
	}
	
	private String buildSubtotalQuery(String dochdrid, String fields) throws DataException
	{
		if (this.useReadByQuery())
		{
			// In readByQuery mode, the document id is quoted into a textual condition after
			// escapeQueryLiteral.
			return QueryBuilder.buildReadByQuery("Sodocumentsubtotals", "DOCHDRID = '" + QueryBuilder.escapeQueryLiteral(dochdrid) + "'", fields, StringUtil.equalsIgnoreCase(this.getReturnFormat(), "xml"));
		}
		else
		{
			XmlPathWriter xmlRequest = new XmlPathWriter();
			xmlRequest.setFormatted(false);
			
			String relPath = "query[0]/";
			xmlRequest.put(relPath + "object", StringUtil.normalizeName("Sodocumentsubtotals"), false);

			appendFields(xmlRequest, relPath, StringUtil.split(fields, ","), null);
			// the value is placed inside raw XML markup, so it is escaped
			String value = dochdrid == null ? null : dochdrid.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			// The other mode sends an equalto filter on DOCHDRID, case-insensitive, as one page of
			// up to 1000 rows from offset 0.
			String filter = "<equalto>\r\n<field>DOCHDRID</field>\r\n<value>" + value + "</value>\r\n</equalto>\r\n";
			xmlRequest.put(relPath + "filter", filter, false);
			xmlRequest.put(relPath + "options/caseinsensitive", "true", false);
			xmlRequest.put(relPath + "pagesize", "1000", false);
			xmlRequest.put(relPath + "offset", "0", false);
		
			return xmlRequest.toString();
		}
	}
	
	private String stripDetailSuffix(String docParIdTable, String targetTable)
	{
		// Applies only when the value ends in "detail" and the target table ends in "entry", both
		// in any case, and it then removes the last seven characters; for "AB_DETAIL" with a
		// target of "XENTRY" this gives "AB".
		if (StringUtil.endsWith(docParIdTable, "detail", true) && StringUtil.endsWith(targetTable, "entry", true))
		{
			return docParIdTable.substring(0, docParIdTable.length() - 7);
		}
		
		return docParIdTable;
	}
}
