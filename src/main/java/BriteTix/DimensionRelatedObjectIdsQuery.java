/*
 * Builds and runs a paged request that lists the identifier values of one dimension, named by the
 * SourceDimension criterion. prepareRequest loads the dimension's columns, picks an identifier
 * column with resolveIdColumn, and reads paging state from the connection's rows@next property.
 * buildQuery then produces the request body, which is stored under "data" with the table name,
 * offset and limit before executeQuery runs with this object as handler. The identifier column is
 * reported as ObjectId through columnsMap, and complete calls finish on the request.
 */
package BriteTix;

import java.util.Hashtable;

public class DimensionRelatedObjectIdsQuery extends AbstractAggregateReport implements QueryHandler {

	@Override
	public void prepareRequest(Connection inputConnection) throws DataException {

		String sourceDimention = CriteriaHelper.findValue((Criteria) this.query.getStatement().getCriteria(), "SourceDimension");
		if ( StringUtil.isNullOrEmpty(sourceDimention) ) {
			throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.SQL, "A 'Dimension' is required to query the DimensionRelatedObjectIds table."));
		}

		UpdateSink tableInfo = new TableInfoBuilder( this.request, this.connection ).build();
		FieldMap fields;
		
		try {
			fields = CriteriaHelper.loadColumns(inputConnection, sourceDimention);
		} catch (DataException ex) {
			// Skip if the dimension does not exist.
			tableInfo.put("tablename", StringUtil.normalizeName(sourceDimention));
			tableInfo.put("DimensionRelatedObjectIdTable", this.tableName);
			// The fallback body is mapped from an empty query string, and the plain aggregate map
			// is sent without an ObjectId entry.
			tableInfo.put("data", mapField(tableInfo, ""));

			tableInfo.put("pushedrows", "0");
			tableInfo.put("limit", this.query.getStatement().getLimitValue() + "");

			inputConnection.setAttribute("columnsMap", this.getAggregateMap());
			inputConnection.executeQuery(new PagedQueryResult(), (Row) tableInfo, this);
			return;
		}

		String dimensionIdentifier = resolveIdColumn(sourceDimention, fields);
		// uselegacy defaults to true, which selects the readByQuery/readMore request shape; false
		// selects the query shape that pages with a cursor.
		boolean isTabularFormat = StringUtil.toBoolean(tableInfo.get("uselegacy"), true);
		int offset = 0;
		String resultId = null;
		String cursor = "";

		// rows@next holds the paging state as offset|token: for "2000|abc" the offset becomes
		// 2000, and "abc" becomes the resultId in tabular mode or the cursor otherwise; with no
		// token the first page is requested.
		String rowsNext = inputConnection.getProperty("rows@next");
		if (!StringUtil.isNullOrEmpty(rowsNext)) {
			String[] pair = StringUtil.split(rowsNext, false, "|");
			offset = StringUtil.toInt(pair[0]);
			if (pair.length > 1) {
				if (isTabularFormat) {
					resultId = pair[1];
				} else {
					cursor = pair[1];
				}
			}
		}

		// Page size falls back to 1000 when pagesize is not set.
		int limit = StringUtil.parseInt(tableInfo.get("pagesize"), 1000);
		String q = buildQuery(sourceDimention, dimensionIdentifier, resultId, cursor, limit, isTabularFormat);
		tableInfo.put("data", mapField(tableInfo, q));

		tableInfo.put("tablename", StringUtil.normalizeName(sourceDimention));
		tableInfo.put("DimensionRelatedObjectIdTable", this.tableName);
		tableInfo.put("DimensionId", StringUtil.normalizeName(dimensionIdentifier));

		tableInfo.put("pushedrows", offset +"");
		tableInfo.put("limit", this.query.getStatement().getLimitValue() +"");

		Hashtable obj2 = this.getAggregateMap();
		// The resolved identifier column is mapped to the result column name ObjectId.
		obj2.put(StringUtil.normalizeName(dimensionIdentifier), "ObjectId");
		inputConnection.setAttribute("columnsMap", obj2);
		inputConnection.executeQuery(new PagedQueryResult(), (Row) tableInfo, this);
	}

	@Override
	public void complete(UpdateSink tableInfo) throws DataException {
		this.request.finish();
	}

	private String resolveIdColumn(String sourceDimension, FieldMap fields) throws DataException {
		// Try the "<dimension>id" column first, then the first key column, then the first column.
		for (int i = 0; i < fields.size(); i++) {
			// Matching ignores case, so for dimension "customer" a column named CUSTOMERID is
			// chosen; the returned name is built from the dimension, not taken from the column.
			if (StringUtil.equalsIgnoreCase(fields.getName(i), sourceDimension + "id")) {
				return StringUtil.normalizeName(sourceDimension + "id");
			}
		}

		for (int i = 0; i < fields.size(); i++) {
			if (fields.getColumn(i).isKey()) {
				return StringUtil.normalizeName(fields.getName(i));
			}
		}
		
		// An empty column map yields an empty identifier.
		return fields.size() > 0 ? StringUtil.normalizeName(fields.getName(0)) : "";
	}

	private String buildQuery(String stn, String dimension, String resultId, String cursor, int limit, boolean isTabularFormat) throws DataException {
		String q;
		if (isTabularFormat) {
			// A stored resultId marks a later page, so only a readMore element naming it is sent.
			if(!StringUtil.isNullOrEmpty(resultId)) {
				q = StringUtil.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n", new String[] {resultId});
			} else {
				String pagesize = StringUtil.format("          <pagesize>{0}</pagesize>\r\n", new String[] {"" + limit});
				// The first tabular page uses the raw dimension name as object and the identifier
				// as the only field, leaves the query and two other slots empty, and asks for XML.
				q = StringUtil.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n", new String[] {stn, dimension,
						"", pagesize, "", "xml"});
			}
		} else {
			// This form normalizes the object name and sends the cursor as offset, which is empty
			// on the first page.
			q = StringUtil.format("        <query>\r\n          <object>{0}</object>\r\n          <select><field>{1}</field></select>\r\n          <options>\r\n             <caseinsensitive>true</caseinsensitive>\r\n          </options>\r\n          <pagesize>{2}</pagesize>\r\n          <offset>{3}</offset>\r\n        </query>\r\n", new String[] {
					StringUtil.normalizeName(stn), dimension, "" + limit, cursor});
		}
		return q;
	}

}
