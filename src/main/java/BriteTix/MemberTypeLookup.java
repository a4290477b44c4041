/*
 * Extends the base lookup for member tables. It adds the MEMBERTYPE and key columns to the
 * context's column map and column list, and during update maps the row's member type label to a
 * member object. It then queries that object for the record whose ParentKey equals the row's key
 * and puts the returned record number on the connection before the base update runs. When the
 * lookup is disabled or the table is not a member table, the base behaviour is left unchanged.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

public class MemberTypeLookup extends BaseLookup {

	@Override
	public String resolveValue(UpdateSink sink, String columnName, int nullHandlingMode, String defaultValue,
			boolean lookupEnabled) throws DataException {
		// The base result is returned unchanged; this override only registers the two extra
		// columns in the map.
		columnName = super.resolveValue(sink, columnName, nullHandlingMode, defaultValue, lookupEnabled);
		if (!enabled || !isMemberTable())
			return columnName;

		context.getColumnMap().put("MEMBERTYPE", StringUtil.normalizeName("MEMBERTYPE"));
		String mappedKey = getKeyColumn();
		context.getColumnMap().put(StringUtil.normalizeKey(mappedKey), StringUtil.normalizeName(mappedKey));
		return columnName;
	}

	@Override
	protected ArrayList<String> listColumns() throws DataException {
		ArrayList<String> columns = new ArrayList<String>();
		if (!enabled || !isMemberTable())
			return columns;

		// The key column comes first and MEMBERTYPE second, each skipped when already known.
		addIfAbsent(columns, StringUtil.normalizeKey(getKeyColumn()));
		addIfAbsent(columns, "MEMBERTYPE");
		return columns;
	}

	private void addIfAbsent(ArrayList<String> names, String name) throws DataException {
		// A name is skipped when the context already lists it or when an equal name, by
		// textEquals, is already queued.
		if (StringUtil.containsName(context.getColumnNames(), name, true))
			return;
		for (int i = 0; i < names.size(); i++)
			if (StringUtil.textEquals(names.get(i), name))
				return;
		names.add(name);
	}

	@Override
	public void update(UpdateSink sink) throws DataException {
		if (enabled) {
			// An unrecognised label maps to an empty string, which skips the lookup; super.update
			// runs in every case.
			String memberType = memberTypeFor(sink.get(StringUtil.normalizeName("MEMBERTYPE")));
			if (!StringUtil.isEmpty(memberType)) {
				// The row's "recordno" field is preferred over the mapped key column as the parent
				// key.
				String keyValue = sink.get("recordno") != null ? sink.get("recordno")
						: sink.get(StringUtil.normalizeName(getKeyColumn()));
				String recordNo = lookupRecordNo(memberType, keyValue);
				// A found record number is stored on the connection under the builder's
				// item-aggregate name; when none is found the connection is left as it is.
				if (!StringUtil.isEmpty(recordNo))
					connection.putValue(IntacctRequestBuilder.itemAggregateName, recordNo);
			}
		}
		super.update(sink);
	}

	private String memberTypeFor(String memberType) {
		// Example: "Statistical Accounts" maps to ACCTRANGE, and any label not listed maps to "".
		if (StringUtil.textEquals(memberType, "Category") || StringUtil.textEquals(memberType, "Statistical Category"))
			return "GLCOACATMEMBER";
		if (StringUtil.textEquals(memberType, "Accounts") || StringUtil.textEquals(memberType, "Statistical Accounts"))
			return "ACCTRANGE";
		if (StringUtil.textEquals(memberType, "Computation"))
			return "GLCOMPGRPMEMBER";
		if (StringUtil.textEquals(memberType, "Groups"))
			return "GLACCTGRPMEMBER";
		return "";
	}

	private String lookupRecordNo(String memberObject, String keyValue) throws DataException {
		// Every column of the member object is requested, comma-joined into cols.
		Hashtable columnsMap = QueryBuilder
				.toColumnsMap(CriteriaHelper.loadColumns(connection, memberObject));
		String cols = StringUtil.joinValues(",", StringUtil.keysOf(columnsMap));
		UpdateSink sink = new SinkFactory(connection, objectName).create();
		sink.set("data", prepareRequest(sink, buildParentQuery(memberObject, keyValue, cols)));
		sink.set("tablename", memberObject);
		sink.set("pushedrows", "0");
		sink.set("limit", "-1");
		// The column map is put on the connection before execute, and readRecordNo then reads the
		// record number from the result using cols.
		connection.setAttribute("columnsMap", columnsMap);
		return QueryBuilder.readRecordNo(memberObject, connection.execute(new PagedQueryResult(), (Row) sink), cols);
	}

	private String buildParentQuery(String memberObject, String keyValue, String cols) throws DataException {
		// With parent filtering the query text comes from QueryBuilder with the key escaped as a
		// quoted literal, and XML output is requested when the response format is xml.
		if (isParentFilter())
			return QueryBuilder.buildQuery(memberObject, "ParentKey = '" + QueryBuilder.escapeQueryLiteral(keyValue) + "'", cols,
					StringUtil.textEquals(getResponseFormat(), "xml"));
		XmlRequest xmlRequest = new XmlRequest();
		xmlRequest.setFormatted(false);
		// Otherwise an XML query is built: an equalto filter on ParentKey, case-insensitive
		// matching, a page size of 1000 and offset 0.
		String basePath = "query[0]/";
		xmlRequest.set(basePath + "object", StringUtil.normalizeName(memberObject), false);
		addSelectColumns(xmlRequest, basePath, StringUtil.split(cols, ","), null);
		StringBuilder sb = new StringBuilder();
		sb.append("<equalto>\r\n");
		sb.append("<field>" + StringUtil.normalizeKey("ParentKey") + "</field>\r\n");
		// Example: key A&B is written as <value>A&amp;B</value>.
		sb.append("<value>" + escapeXml(keyValue) + "</value>\r\n");
		sb.append("</equalto>\r\n");
		xmlRequest.set(basePath + "filter", sb.toString(), false);
		xmlRequest.set(basePath + "options/caseinsensitive", "true", false);
		xmlRequest.set(basePath + "pagesize", "1000", false);
		xmlRequest.set(basePath + "offset", "0", false);
		return xmlRequest.toString();
	}

	private static String escapeXml(String text) {
		// Null passes through as null; the five XML special characters become entity references.
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

}
