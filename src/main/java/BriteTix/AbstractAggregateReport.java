package BriteTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Report superclass that can add an item aggregate query to the request.
*/
public abstract class AbstractAggregateReport {

	protected ConnectionSettings connection;
	protected SourceTable query;	
	
	protected String tableName;
	
	// query info
	protected FieldMap columns;
	protected FilterBuilder aggregate;

	protected Connection request;

	protected boolean includeDetailAggregate;
	private QueryBuilder aggregateHelper;
	private FieldMapper fieldMapper;
	protected boolean useLegacy = true;

	protected AbstractAggregateReport() {
	}

	/**
	 * Contribute query elements to the request.
	 */
	public abstract void prepareRequest( Connection c ) throws DataException;
	
	
	/**
	 * Reads the connection, query and table settings from the request.
	 */
	public void initialize( Connection c ) throws DataException {
		
		request = c;
		// The connection and query must already be stored on the request; a missing query fails on
		// the next line.
		connection = (ConnectionSettings)c.get("connection");
		query = (SourceTable)c.get("query");
		tableName = query.getStatement().getTableName();
		columns = CriteriaHelper.loadColumns( c, tableName );
		
		includeDetailAggregate = StringUtil.toBoolean( connection.getProperty( "IncludeDetailAggregate" ), false );
		// Read here as "UseLegacy", while applyItemAggregate and useLegacyMode read "useLegacy"
		// again.
		useLegacy = StringUtil.toBoolean( connection.getProperty("UseLegacy"), false );
		
		// Needs columns and query set above, so it must come after them.
		initAggregate();
		
		// create object needed to build subtotal query
		if ( includeDetailAggregate )
			aggregateHelper = new QueryBuilder( c, connection );
	}
	
	/**
	 * Create subtotal query, if needed
	 */
	protected void applyItemAggregate( UpdateSink topNode ) throws DataException {
		// aggregateHelper exists only when detail aggregate is enabled, so this check must stay
		// first.
		if ( !includeDetailAggregate ) return;
		if ( !QueryBuilder.isRegistered( getTableName() ) ) return;
		if ( !isDetailNeeded() ) return;
		
		boolean useLegacyScheme = StringUtil.toBoolean(connection.getProperty("useLegacy"), false);
		
		String requestXml = aggregateHelper.buildQuery( getTableName(), topNode, useLegacyScheme, getKeyColumn() );
		if( !StringUtil.isEmpty( requestXml ) )
			request.addRequest( "ItemAggregate", requestXml );
	}
	
	protected String getKeyColumn() throws DataException {
		for ( int i=0; i<columns.size(); i++ ) {
			ColumnDef field = columns.getColumn(i);
			if ( field.isKey() )
				return columns.getName(i);
		}
		// Every table used here must have a key column; otherwise this throws.
		throw ExceptionHelper.wrapError( new ErrorBuilder( "Key column could not be found for table: " + tableName ) );
	}
	
	protected boolean needsItemAggregate() throws DataException {
		if ( !includeDetailAggregate || !QueryBuilder.isRegistered( getTableName() ) )
			return false;
		
		// Only select statements without their own aggregate can get the item aggregate.
		if ( !(query.getStatement() instanceof SelectQuery) )
			return false;
		
		SelectQuery select = (SelectQuery)query.getStatement();
		if ( select.hasAggregate() )
			return false;

		return ( aggregate.getFieldMap().get("ItemAggregate")!=null );
	}
	
	protected boolean isDetailNeeded() throws DataException {
		if ( !(query.getStatement() instanceof SelectQuery) )
			return false;
		
		SelectQuery select = (SelectQuery)query.getStatement();
		boolean aggregateAsAvailable = select.hasAggregate();		
		boolean aggregateAsNeeded = (aggregate.getFieldMap().get("ItemAggregate")!=null);
		
		// True when the select has an aggregate or the field map asks for ItemAggregate.
		return ( aggregateAsAvailable || aggregateAsNeeded );
	}
	
	/**
	 * Create the builder for the query's filter and fields.
	 */
	protected void initAggregate() throws DataException {
		aggregate = new FilterBuilder( query.getStatement(), columns, query.getType() );
		aggregate.setObjectName(getTableName());
		aggregate.loadFields();
	}

	/**
	 * Returns the row count and count path when a "count" group-by field is present.
	 */
	public MatchParams getCountAggregate(int pagesize) {
		int rowCount = pagesize;
		boolean addCountField = false;
		String countPath = null;
		
		// When several group-by fields are named count, the last one's path is used.
		if (query.getStatement().getGroupBy() !=null) {		
			SortCollection groupBys = query.getStatement().getGroupBy();
			for ( int i=0; i<groupBys.size();i++) {
				String fieldName = ((FilterField) query.getStatement().getGroupBy().get(i)).getName();
				if (StringUtil.equalsIgnoreCase(fieldName,"count")){
					addCountField = true;
					countPath = ((FilterField) query.getStatement().getGroupBy().get(i)).getColumnName();
					// A count grouping returns a single row instead of the page size.
					rowCount = 1;
				}
			}
		}
		return new MatchParams(rowCount, addCountField, countPath);
	}
	
	
	public String getTableName() {
		return tableName;
	}

	protected boolean useLegacyMode() throws DataException {
		// Tables in the legacy list always use legacy mode, whatever the connection says.
		if ( LegacyTables.contains( tableName ) )
			return true;

		return StringUtil.toBoolean( connection.getProperty( "useLegacy" ), false );
	}

	public SourceTable getQuery() {
		return query;
	}

	public Hashtable<String,String> getAggregateMap() {				
		return aggregate.getFieldMap();	
	}

	public ResponseShape getResponseShape() throws DataException {
		// Subclasses override these hooks; null means applyExtras stores nothing for that key.
		return null;
	}

	public FieldMapping getFieldMapping() throws DataException {
		return null;
	}

	public Hashtable getResponsePaths() throws DataException {
		return null;
	}

	protected void applyExtras( Connection c ) throws DataException {		
		ResponseShape shape = getResponseShape();
		if ( shape!=null ) c.put( "responseShape", shape );		

		FieldMapping map = getFieldMapping();
		if ( map!=null ) c.put( "fieldMapping", map );

		Hashtable paths = getResponsePaths();
		if ( paths!=null ) c.put( "responseFieldPaths", paths );
	}	
	
	protected String wrapRequest( UpdateSink data, String body ) throws DataException {
		return mapField( data, body );
	}

	/**
	 * Adds the item aggregate of a row read, when one is asked for.
	 */
	protected void applyResult( UpdateSink row ) throws DataException {
		applyItemAggregate( row );
	}

	protected String mapField( UpdateSink data, String key ) throws DataException {
		if ( fieldMapper==null )
			fieldMapper = new FieldMapper( connection );
		return fieldMapper.map( data, key );
	}

	/**
	 * Append a select element to the given query xml<br>
	 * <select><br>
	 * &nbsp<field></field><br>
	 * </select>
	 */
	static public void addSelectFields(
		XmlBuilder xml,
		String queryTag,
		String[] fields,
		ArrayList<String> dateLiteralFields
		) throws DataException
	{
		// add select fields
		if ( fields != null )
		{
			for ( int i = 0; i < fields.length; i++ ) {
				xml.add(queryTag + "select/field[" + i + "]", fields[i], false);
			}

			int numLiteralFields = (dateLiteralFields == null) ? 0 : dateLiteralFields.size();
			HashMap<String, Integer> numTimes = new HashMap<>();

			for (int i = 0; i < numLiteralFields; i++) {

				// Each entry is "key,literal"; entries with fewer parts are skipped.
				String tmp[] = StringUtil.split(dateLiteralFields.get(i), ",");
				if (tmp.length >= 2) {
					String key = tmp[0];
					String dateLiteral = tmp[1].trim();
					int num = 0;

					// Numbers each date literal separately, for example two "x" literals become
					// x[0] and x[1].
					if (numTimes.containsKey(dateLiteral))
						num = numTimes.get(dateLiteral);

					xml.add(queryTag + "select/" + dateLiteral + "[" + num + "]", key, false);
					numTimes.put(dateLiteral, num + 1);

				}
			}

		}

	}
	
	
	static public void addOrderBy(
		XmlBuilder xml,
		String queryTag,
		ArrayList<String> orderBy
		) throws DataException
	{
		if ((orderBy == null) || (orderBy.size() == 0))
			return;

		for (int i = 0; i < orderBy.size(); i++)
		{
			// Entries are "field,direction"; any direction other than asc gives descending.
			String tmp[] = StringUtil.split(orderBy.get(i), ",");
			if (tmp.length >= 2) {
				// The index is the list position, so skipped entries leave gaps in the order
				// numbers.
				String key = queryTag + "orderby/order[" + i + "]/";

				xml.add(key + "field", tmp[0], false);
				String desc = StringUtil.equalsIgnoreCase(tmp[1], "asc") ? "ascending" : "descending";
				xml.add(key + desc, "", false);
			}
		}

	}
	
	/**
	 * Append an options element to the given query xml<br>
	 * <options><br>
	 * &nbsp<caseinsensitive>true</caseinsensitive><br>
	 * </options>
	 */
	static public void addOptions(
		XmlBuilder xml,
		String queryTag,
		boolean caseInsensitive,
		boolean showPrivate,
		String returnFormat
		) throws DataException
	{
		String prefix = queryTag + "options/";
		xml.add(prefix + "caseinsensitive", caseInsensitive ? "true" : "false", false);

		// The return format element is added only for JSON.
		if (StringUtil.equalsIgnoreCase(returnFormat, "JSON"))
			xml.add(prefix + "returnformat", returnFormat, false);

		if (showPrivate)
			xml.add(prefix + "showprivate", "true", false);
	}

}
