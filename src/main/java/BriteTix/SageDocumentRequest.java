/*
 * Builds the XML body of a document create or update request for the document type given to the
 * constructor. prepareQuery turns each row from buildRowValues into elements under an indexed
 * table path, choosing columns from documentDefinition's fields and ordering them through
 * transactionWriter. Columns outside the definition are packed into a customfields element, the
 * item aggregate column is renamed to a type-specific element, and date columns are split into
 * year, month and day. Recurring sales documents first look up the customer id by name through a
 * separate request.
 */
package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

public class SageDocumentRequest extends IntacctRequestBuilder {

	private DocumentFieldOrder transactionWriter;
	private DocumentDefinition documentDefinition;
	private String operation;
	private String documentType;
	private String customerId;
	
	/**
	 * operation is read after initialize, and documentDefinition and transactionWriter are both
	 * built from documentType and operation, so these steps keep this order.
	 */
	public SageDocumentRequest(String _method, Connection _agContext) throws DataException {
		super();
		super.initialize(_agContext);
		this.documentType = _method;
		this.operation = this.getOperationName();
		documentDefinition = new DocumentDefinition(this.documentType, this.operation);
		this.transactionWriter = new DocumentFieldOrder(documentDefinition.getFields());
	}
	
	@Override
	public String prepareQuery() throws DataException {
		
		UpdateSink[] upSink = this.buildRowValues();
		
		// Runs before applyUpdate so the first row's customerid already holds the looked-up id.
		if (StringUtil.equalsIgnoreCase(documentType, "SORECURDOCUMENT"))
			this.lookupCustomerId(upSink);
				
		// Only the first row is applied to queryBuilder; its updated columns become extra entries
		// in _lines.
		queryBuilder.applyUpdate(upSink[0]);
		
		int count = query.getSelection().getFields().size();		
		ArrayList incValues = queryBuilder.getUpdatedColumns();
		int lstSize = (incValues != null) ? incValues.size() : 0;
		
		// Slots: count selected fields, then lstSize updated columns, then one last slot fixed to
		// customfields; 5 fields and 2 updated columns give 8 entries, with customfields at index
		// 7.
		String[] _lines = new String[count+lstSize+1];
		
		XmlPathWriter xmlBuilder = new XmlPathWriter();
		xmlBuilder.setIndented(false);
		
		for (int i = 0; i < count; i++){
			_lines[i] = ((FilterField)query.getSelection().getFields().get(i)).getName();
			// The item aggregate column is renamed to the element for this type and operation; a
			// combination not listed keeps the name copied on the line above.
			if (StringUtil.equalsIgnoreCase(itemAggregateName, ((FilterField)query.getSelection().getFields().get(i)).getName())){
				if (StringUtil.equalsIgnoreCase(documentType, "SODocument") && StringUtil.equalsIgnoreCase(operation, "create")){
					_lines[i] = "sotransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "SODocument") && StringUtil.equalsIgnoreCase(operation, "update")){
					_lines[i] = "updatesotransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "PODocument") && StringUtil.equalsIgnoreCase(operation, "create")){
					_lines[i] = "potransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "PODocument") && StringUtil.equalsIgnoreCase(operation, "update")){
					_lines[i] = "updatepotransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "INVDOCUMENT") && StringUtil.equalsIgnoreCase(operation, "create")){
					_lines[i] = "ictransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "INVDOCUMENT") && StringUtil.equalsIgnoreCase(operation, "update")){
					_lines[i] = "updateictransitems";
				} else if (StringUtil.equalsIgnoreCase(documentType, "SORECURDOCUMENT")){
					_lines[i] = "recursotransitems";
				}
			} else {
				_lines[i] = mapFieldName(_lines[i], this.objectName);
			}			
		}

		_lines[_lines.length-1] = "customfields";
		if (lstSize > 0){
			for (int i = 0; i < lstSize; i++){
				_lines[count+i] = (String)incValues.get(i);
			}
		}
		
		// Reorders the names in place by the definition's field order before any row is written.
		StringUtil.orderBy(_lines, transactionWriter);
		
		int rowCounter = 0;
		String fName = "";
		
		String tblName;
		for (int j = 0; j < upSink.length; j++){
			fName = "";
			// For updates each row first gets the key value as an @key attribute on the table
			// path.
			if (StringUtil.equalsIgnoreCase(this.getOperationName(), "UPDATE"))
				xmlBuilder.put(this.buildTablePath(this.getOperationName(), 2) + "@key", queryBuilder.getKeyValue());
				
			for(int i = 0; i < _lines.length; i++){

				boolean doQuote = true;

				fName = _lines[i];
				ColumnDef cDef;
				// Names unknown to columnMetadata get a ColumnDef built from the name alone, so
				// their data type can't mark them as dates.
				if (columnMetadata.hasColumn(fName)){
					cDef = columnMetadata.getColumn(fName);
				} else {
					cDef = new ColumnDef(fName, "");
				}
				
				fName = cDef.getName();
				// Only fields in the document definition are written directly; other columns reach
				// the output only through customfields.
				if (documentDefinition.getFields().containsKey(fName.toLowerCase())){
					int dataType = cDef.getDataType();
					// Every row is written at index rowCounter, which advances once per row, so
					// each row targets its own path.
					tblName = this.buildTablePath(this.getOperationName(), 2) + "[" + rowCounter + "]/";
					String value = upSink[j].getValue(fName);
					String path = tblName + fName.toLowerCase();
					// A row with no customfields value gets one built from its undefined columns;
					// otherwise the value is read as name:value pairs separated by commas, so
					// a:1,b:2 becomes two escaped customfield elements.
					if (StringUtil.equalsIgnoreCase("customfields", fName)){
						doQuote = false;
						if (StringUtil.isEmpty(value)){
							value = this.buildGlTransaction(new UpdateSink[]{upSink[j]}, _lines);
						} else {
							String[] lstValues = StringUtil.split(value, ",");
							StringBuilder bl = new StringBuilder();
							String[] resArr;
							for (int k=0; k < lstValues.length; k++){
								resArr = StringUtil.split(lstValues[k], ":");
								bl.append(StringUtil.format("<customfield><customfieldname>{0}</customfieldname><customfieldvalue>{1}</customfieldvalue></customfield>", new String[]{escapeXml(resArr[0]), escapeXml(resArr[1])}));
							}
							value = bl.toString();
						}						
					}
					
					// Item elements take the row's raw item aggregate value; doQuote false is
					// passed for every value here that already carries markup.
					if (StringUtil.equalsIgnoreCase("sotransitems", fName) ||
							StringUtil.equalsIgnoreCase("updatesotransitems", fName)){
						value = upSink[j].getValue(itemAggregateName);
						doQuote = false;
					}
					
					if (StringUtil.equalsIgnoreCase("potransitems", fName) ||
							StringUtil.equalsIgnoreCase("updatepotransitems", fName)){
						value = upSink[j].getValue(itemAggregateName);
						doQuote = false;						
					}
					
					if (StringUtil.equalsIgnoreCase("ictransitems", fName) ||
							StringUtil.equalsIgnoreCase("updateictransitems", fName)){
						value = upSink[j].getValue(itemAggregateName);
						doQuote = false;						
					}
					
					if (StringUtil.equalsIgnoreCase("recursotransitems", fName)){
						value = upSink[j].getValue(itemAggregateName);
						doQuote = false;						
					}						
					
					//Fields for which we need to write part of the XML for
					if (StringUtil.equalsIgnoreCase(fName, "returnto") || StringUtil.equalsIgnoreCase(fName, "payto")){
						// The contact name is escaped because it sits inside markup built here.
						value = "<contactname>" + escapeXml(value) + "</contactname>";
						doQuote = false;
					}
					
					// A field counts as a date if listed in dateFields or typed TIMESTAMP or DATE;
					// a parsed date becomes year, month and day elements, and one that won't parse
					// is written as null.
					if (StringUtil.contains(this.dateFields, fName, true) ||
							dataType == Types.TIMESTAMP ||
							dataType == Types.DATE){
						DateTime dt;
						dt = StringUtil.parseDate(value, (DateTime) null);
						if (dt != null){
							value = StringUtil.format(
									"\r\n    <year>{0}</year>\r\n" +
									"    <month>{1}</month>\r\n" +
									"    <day>{2}</day>\r\n", 
								new String[]{dt.getYear()+"", dt.getMonth()+"", dt.getDay()+""}	
							);
						} else {
							value = null;
						}
						doQuote = false;
					}
						
					xmlBuilder.put(path, value, doQuote);
				}
			}
			rowCounter++;
		}
				
		return xmlBuilder.toString();
		
	}
	
	/**
	 * Searches customers whose NAME equals the first row's customerid value, asking only for
	 * CUSTOMERID. No match throws; a non-empty result replaces customerid in the first row and is
	 * kept in customerId. Only row 0 is looked up.
	 */
	private void lookupCustomerId(UpdateSink[] upSink) throws DataException{
		String searchBy = upSink[0].getValue("customerid");
		
		StringBuilder sb = new StringBuilder("<equalto>\n");
		sb.append("<field>{0}</field>\n");
		sb.append("<value>{1}</value>\n");
		sb.append("</equalto>\n");
		
		String xmlRequest = sb.toString();
		// The search value is escaped before being substituted into the equalto filter.
		xmlRequest = this.buildRequestEnvelope("OBTAIN_CUSTOMERID", "customer", "", 1000, "", StringUtil.format(xmlRequest, new String[]{"NAME", escapeXml(searchBy)}), "CUSTOMERID");
		this.requestParams.put("data", xmlRequest);
		this.requestParams.put("tablename", "customer");
		this.requestParams.put("pushedrows", "0");
		this.requestParams.put("limit", "-1");
		
		Hashtable columnMap = new Hashtable();
		columnMap.put("CUSTOMERID", "CUSTOMERID");
		
		this.requestContext.setAttribute("columnsMap", columnMap);
		
		PagedQueryResult pr = new PagedQueryResult();
		
		UpdateSink[] result = this.requestContext.execute(pr, this.requestParams);
		if (result == null || result.length == 0 ){
			throw ExceptionHelper.wrapError(new ErrorBuilder.Builder()
					.message("No CustomerName found with the specified name: " + upSink[0].getValue("customerid"))
					.build());
		}
				
		if (!StringUtil.isEmpty(result[0].getValue("customerid"))){
			this.customerId = result[0].getValue("customerid");
			upSink[0].setValue("customerid", customerId);
		}
		
	}
	
	/**
	 * Replaces the five XML special characters with entities, so a<b becomes a&lt;b; null comes
	 * back as null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * For each name in _lines and each row, appends a customfield element for names outside the
	 * document definition; on update the first updated column is skipped too. prepareQuery passes
	 * one row at a time.
	 */
	private String buildGlTransaction(UpdateSink[] upSink, String[] _lines) throws DataException{
		
		StringBuilder sb = new StringBuilder();
		String fieldName;
		int lines = _lines.length;
		
		for (int i=0 ; i < lines; i++){
			
			for (int j=0 ; j < upSink.length; j++)
			{
				fieldName = _lines[i];
				
				if ((!documentDefinition.getFields().containsKey(fieldName.toLowerCase())) && 
						(!StringUtil.equalsIgnoreCase("UPDATE", this.operation) || (!StringUtil.equalsIgnoreCase(fieldName, (String)queryBuilder.getUpdatedColumns().get(0)))))
					sb.append(StringUtil.format("<customfield><customfieldname>{0}</customfieldname><customfieldvalue>{1}</customfieldvalue></customfield>", new String[]{escapeXml(fieldName), escapeXml(upSink[j].getValue(fieldName))}));
				
			}
			
		}
		
		return sb.toString();
	}	
		
}
