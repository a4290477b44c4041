/*
 * Builds the column list for the requested table. Normally it sends a LIST_COLUMNS request and
 * passes the result to a DimensionWriter. For AccountBalanceByDimensions it queries the Dimensions
 * table instead and turns each row into filter definitions. It then adds those missing from the
 * filters loaded from the table's .rsd schema and applies the merged list to the connection.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DimensionColumnsStep extends IntacctRequestBuilder implements QueryStep {
	
	@Override
	public String prepareQuery()
	{
		return "";
	}
	
	@Override
	public void execute(Connection conn) throws DataException
	{
		initialize(conn);
		
		// Captured up front because the dimension branch later overwrites the "tablename"
		// parameter with "dimensions"; the code after that relies on this local copy.
		String tableName = this.requestParams.get("tablename");
		
		// A non-empty other:docparidtable attribute sends the LIST_COLUMNS request for that table
		// instead of the requested one.
		if(this.listColumnsSource != null && !StringUtil.isNullOrEmpty(this.listColumnsSource.get("other:docparidtable")))
		{
			String table = this.listColumnsSource.get("other:docparidtable");
			this.requestParams.put("data", buildRequestFull("LIST_COLUMNS", table, "", -1, "", "", ""));
		}
		else
			this.requestParams.put("data", buildRequestWithFilter("LIST_COLUMNS", this.requestParams.get("tablename")));
		
		// For this table the LIST_COLUMNS request built above is replaced by a SELECT of every
		// Dimensions row, from row zero with no limit.
		if(StringUtil.equalsIgnoreCase(tableName, "AccountBalanceByDimensions"))
		{
			ArrayList filters = DimensionLoader.loadDimensions(tableName, tableName.toLowerCase() + ".rsd", (Session)conn.getParam("connection"));
			ArrayList newFilters = new ArrayList();
			Hashtable columnsMap = new Hashtable();
			columnsMap.put("objectName", "ObjectName");
			columnsMap.put("userDefinedDimension", "UserDefinedDimension");
			this.requestParams.put("data", buildRequestWithFilter("SELECT", "Dimensions"));
			this.requestParams.put("PushedRows", "0");
			this.requestParams.put("Limit", "-1");
			this.requestParams.put("tablename", "dimensions");
			this.requestContext.put("columnsMap", columnsMap);
			UpdateSink[] rows = this.requestContext.query(new PagedQueryResult(), this.requestParams);
			
			// Each dimension yields a name filter and, unless user-defined, an id filter; e.g.
			// ObjectName "Department", not user-defined, gives departmentid and departmentname.
			for(int i = 0; i < rows.length; i++)
			{
				boolean isUserDefined = StringUtil.toBoolean(rows[i].get("UserDefinedDimension"), false);
				Hashtable attrs = new Hashtable();
				attrs.put("other:dimensionname", StringUtil.toLowerCase(rows[i].get("ObjectName")));
				attrs.put("other:dimensionoutput", "true");
				
				if(!isUserDefined)
				{
					newFilters.add(new FilterDefinition.Builder().table(tableName).name(rows[i].get("ObjectName").toLowerCase()+"id").attributes(attrs).description("The dimension ID").build());
				}
				
				// A fresh map keeps other:dimensionoutput, set for the id filter, off the name
				// filter.
				attrs = new Hashtable();
				attrs.put("other:dimensionname", StringUtil.toLowerCase(rows[i].get("ObjectName")));
				attrs.put("other:isuserdefined", (isUserDefined) ? "true" : "false");
								
				newFilters.add(new FilterDefinition.Builder().table(tableName).name(rows[i].get("ObjectName").toLowerCase()+"name").attributes(attrs).description("The dimension name").build());
			}
			
			boolean foundFilter;
			
			// A generated filter is added only if no filter already in the list matches it,
			// ignoring case, by name or by its other:filtername attribute.
			for(Iterator popit = newFilters.iterator(); popit.hasNext();)
			{
				foundFilter = false;
				FilterDefinition fd = (FilterDefinition)popit.next();
				
				for(Iterator it = filters.iterator(); it.hasNext();) {
					FilterDefinition filter = (FilterDefinition)it.next();
					
					String filterName = filter.getAttribute("other:filtername");
					
					if(StringUtil.equalsIgnoreCase(filter.getName(), fd.getName()) || StringUtil.equalsIgnoreCase(filterName, fd.getName()))
					{
						foundFilter = true;
						break;
					}
				}
				
				if(!foundFilter)
					filters.add(fd);
			}
			
			DimensionLoader.applyDimensions(filters, conn);
		}
		else
			requestContext.run(new DimensionWriter(), this.requestParams);
	}
}
