/*
 * Fetches object metadata with one GET request, turns accepted entries into TableDefinitions and
 * publishes them on the connection. load builds a JSON path reader with this object as its
 * listener and runs the request; parseEntry adds one definition per accepted entry to objects,
 * which load publishes once the request returns. parseEntry skips service-like entry types and
 * excluded names, derives the table name from the last path segment, and marks the table writable
 * when POST, DELETE or PATCH is allowed.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;

public class ObjectDefinitionLoader implements SchemaLoaderListener, RecordVisitor2 {

	private Connection connection;
	/**
	 * Filled by parseEntry and handed to SchemaPublisher.publish at the end of load.
	 */
	private ArrayList<TableDefinition> objects=new ArrayList<TableDefinition>();
	/**
	 * Matched against the table name after the path, hyphen and prefix handling; a match drops the
	 * entry.
	 */
	private final static String[] excludedTableNames = new String[] {
			"SYSTEMVIEW",
			"SUBLEDGERRECORD",
			"SUBLEDGERRECORDLINE",
			"TXNDEFINITION",
			"WAREHOUSETRANSFER"
	};

	@Override
	public void load(Session session, SourceTable sourceTable, LoaderContext context) throws DataException {
		this.connection=context.getConnection();
		Connector connector = TypeMapper.createConnector(session,TypeMapper.defaultMapping());
		TypeMapper.register(connector);
		JsonPathReader reader = buildReader(this.connection);
		RestRequest req = new RestRequest(connector,reader,"");
		try {
			req.execute("GET");
		} catch (DataException e) {
			// A failed request becomes a METADATA error carrying the original exception's
			// description, and nothing is published.
			throw ExceptionHelper.wrapWithContext(e,new ErrorBuilder(ErrorCategory.METADATA, String.format("Cannot retrieve schemas: %s",StringUtil.describe(e))));
		}
		SchemaPublisher.publish(objects,this.connection);
	}

	/**
	 * Maps four JSON paths under the result to the field names parseEntry reads back from the
	 * record.
	 */
	private JsonPathReader buildReader(Connection conn) throws DataException {
		Hashtable hashtable = new Hashtable();
		hashtable.put("/json/ia::result/apiObject/", "TableName");
		hashtable.put("/json/ia::result/href/","href");
		hashtable.put("/json/ia::result/httpMethods/","httpMethods");
		hashtable.put("/json/ia::result/type/","type");

		JsonPathReader reader = new JsonPathReader(conn);
		reader.setRootPath("/json/ia::result");
		reader.setListener(this);
		reader.setFieldMap(hashtable);
		return reader;
	}


	@Override
	public void parseEntry(Connection connection) throws DataException {
		String type = connection.getRecord().getString("type");
		String href = connection.getRecord().getString("href");
		String httpMethods = connection.getRecord().getString("httpMethods");
		String tableName = connection.getRecord().getString("TableName");
		String apiObject = tableName;
		String tableType = "VIEW";
		String internalDocumentName = "";
		// Entries of these five types add nothing to objects.
		if (!StringUtil.isEqual(type,"functionService") && !StringUtil.isEqual(type,"workflow") &&
				!StringUtil.isEqual(type,"coreService")	&& !StringUtil.isEqual(type,"singletonPreferenceObject") &&
				!StringUtil.isEqual(type,"reportService")){
			boolean nsp = false;
			String[] methods = StringUtil.split(httpMethods,",");
			String[] tokens = StringUtil.split(tableName,"/");

			// Only the last slash segment names the table, so objects/x/y gives y; apiObject keeps
			// the full path.
			if(tokens.length > 1)
				tableName = tokens[tokens.length - 1];
			String[] underscoredTables = StringUtil.split(tableName,"-");
			if(StringUtil.isEqual(type,"rootDocTypeObject") || StringUtil.isEqual(type,"ownedDocTypeObject"))
				internalDocumentName = tableName;
			//Concatenate the hyphen-separated names
			if (underscoredTables.length > 1){
				tableName = "";
				for (String table : underscoredTables)
					tableName += StringUtil.normalize(table);
			}
			String internalTableName = "";
			// An nsp:: prefix marks a custom table; internalTableName keeps the prefixed name
			// while tableName loses it.
			if (StringUtil.startsWith(tableName, "nsp::",true)){
				internalTableName = tableName;
				tableName = StringUtil.replace(tableName, "nsp::", "");
				nsp = true;
			} else {
				// A bare :: prefix is removed along with spaces, yet the table still counts as
				// standard.
				if (StringUtil.startsWith(tableName, "::",true)){
					internalTableName = tableName;
					tableName = StringUtil.replace(StringUtil.replace(tableName,"::", ""), " ", "");
				}else
					internalTableName = tableName;
			}

			// Any POST, DELETE or PATCH in the comma-separated list makes the table a TABLE;
			// otherwise it stays a VIEW.
			for (String method : methods){
				if (StringUtil.containsIgnoreCase(new String[]{"POST", "DELETE", "PATCH"}, method,true)){
					tableType = "TABLE";
					break;
				}
			}

			if (StringUtil.containsIgnoreCase(excludedTableNames,tableName,true))
				return;

			Hashtable infoMap = new Hashtable();
			infoMap.put("InternalTableName",internalTableName);
			// Stored as the string true or false, always the opposite of IsStandardTable.
			infoMap.put("isCustomTable",nsp + "");
			infoMap.put("IsStandardTable",!nsp + "");
			infoMap.put("type",type);
			infoMap.put("internalDocumentName",internalDocumentName);
			infoMap.put("href",href);
			infoMap.put("info:methods",httpMethods);
			infoMap.put("apiObject",apiObject);
			// apiObject with objects/ removed; the unmodified apiObject is stored alongside.
			infoMap.put("queryObject",StringUtil.replace(apiObject,"objects/",""));
			TableDefinition.Builder builder = new TableDefinition.Builder().setTableType(tableType).setName(StringUtil.normalize(tableName)).setColumnsMap(infoMap);
			objects.add(builder.build());
		}

	}
}
