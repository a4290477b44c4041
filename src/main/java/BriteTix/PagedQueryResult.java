/*
 * Sends one request to a remote service and turns its XML or JSON response into query rows,
 * keeping paging state between calls. initialize picks the table name and a parse route. A
 * supplied response shape and a few fixed tables go through fetchSingle; other tables take the XML
 * or JSON branch. Each route fills a table that maps response paths to column names through
 * addColumnMappings, sends the body and works out hasMore. Each fetchNext call then checks the
 * limit, writes the rows@next cursor while hasMore holds, blanks empty XML fields and pushes the
 * record.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PagedQueryResult extends FieldNameUtil
implements RecordHandler, ResultKeySource, BatchHandler
{
   //-----------------------------------------------------------------------
   // Public Methods
   //-----------------------------------------------------------------------

   @Override
   public void initialize( QueryRequest aQry ) throws ServiceException
   {
      query = aQry;

      // The setting defaults to true, so the JSON branch runs only when it is explicitly false and
      // the table is neither financialsetup nor GLACCOUNTBALANCE.
      boolean booleanasboolean = ((ConnectionSettings)query.getAttribute( "connection")).getBoolean("returnformatasxml",true);
      // One mapping table is built here and handed to fetchSingle or addColumnMappings, which fill
      // it with response path to column name pairs.
      Hashtable hddd = new Hashtable();
	  reset();
      setHandler(this);
      pushedRows = StringUtil.parseInt( query.getProperty("PushedRows") );
      limit = StringUtil.parseInt( query.getProperty("Limit"));

      boolean preventCaseChange = StringUtil.toBoolean( query.getProperty("preventCaseChange"), false);

      // A non-empty other:docparidtable property overrides tablename, and both are lower-cased, so
      // later plain equals checks such as "financialsetup" compare against lower case.
      tableName =  !StringUtil.isEmpty( query.getProperty( "other:docparidtable" ) )
                   ? StringUtil.toLower( query.getProperty( "other:docparidtable" ) )
                   : StringUtil.toLower( query.getProperty( "tablename" ) );

      // This is grouped as (!useQueryApi && contains "/") || preventCaseChange, so
      // preventCaseChange alone restores the tablename property in its original case. It also
      // drops any docparidtable override.
      if((!useQueryApi) && (tableName.contains("/")) || preventCaseChange)
      {
         tableName = query.getProperty( "tablename" );
      }

      // These attributes drive the mappings: columnsMap maps response field keys to column names,
      // and responseFieldPaths, when present, replaces them in XML mode.
      columnsMap = (Hashtable)aQry.getAttribute("columnsMap");
      responseShape = (ResponseShape)aQry.getAttribute("responseShape");
      fieldMapping = (FieldMapping)aQry.getAttribute("fieldMapping");
      responseFieldPaths = (Hashtable)aQry.getAttribute("responseFieldPaths");
      // A field mapping decides useOriginalNames when present; otherwise the
      // useOriginalInternalNames property decides, defaulting to false.
      useOriginalNames = fieldMapping != null ? fieldMapping.useOriginalNames(): StringUtil.toBoolean( aQry.getProperty("useOriginalInternalNames"), false);

      // If a response shape was supplied, use it directly.
      if ( responseShape != null && !StringUtil.isEmpty( responseShape.getPath() ) )
      {
         // A shape table name replaces the derived one before mappings are built, because
         // addColumnMappings tests tableName.
         if ( !StringUtil.isEmpty( responseShape.getTableName() ) )
         {
            tableName = responseShape.getTableName();
         }
         // This and the three fixed routes below parse one XML result with hasMore forced false,
         // so fetchNext never writes a next cursor for them.
         fetchSingle( hddd,
            responseShape.getPath(),
            responseShape.getListTag() );
      }
      else if (StringUtil.equalsIgnoreCase( query.getProperty( "tablename" ), "TRIALBALANCES") ||
              StringUtil.equalsIgnoreCase( query.getProperty( "tablename" ), "TRIALBALANCESDEPARTMENTDETAIL" ) ||
              StringUtil.equalsIgnoreCase( query.getProperty( "tablename" ), "TRIALBALANCESLOCATIONDETAIL" ) )
      {
         fetchSingle( hddd,
            "response/operation/result/data/trialbalance/",
            null );
      }
      else if ( StringUtil.equalsIgnoreCase( query.getProperty( "tablename" ), "COMPANYPREFERENCES" ) )
      {
         fetchSingle( hddd,
            "response/operation/result/data/companypref/",
            null );
      }
      else if ( StringUtil.equalsIgnoreCase(tableName, "Dimensions"))
      {
         fetchSingle( hddd,
            "/response/operation/result/data/dimensions/dimension/",
            null );
      }
      else if(   booleanasboolean
              || tableName.equals("financialsetup")
              || StringUtil.equalsIgnoreCase( query.getProperty( "tablename" ), "GLACCOUNTBALANCE"))
      {//Get the data from the xml response.
         // addColumnMappings reads jsonMode and calls methods on xmlParser, so both must be set
         // before it runs.
         jsonMode = false;
         xmlParser = new XmlResponseParser(query);
		 xmlParser.setEnabled(true);
         if (tableName.equals("financialsetup"))
         {
            tableName = "financialSetup";
         }
         // With tableName "item" the prefix becomes "response/operation/result/data/item/", and
         // each mapped field key is appended to it.
         String tagPrefix = "response/operation/result/data/" + tableName + "/";
         addColumnMappings( hddd, tagPrefix );
         // For items, WarehouseInfo sub-elements are read as a nested node into the WAREHOUSEINFO
         // column.
         if ( StringUtil.equalsIgnoreCase ( tableName, "item" ) )
         {
            Hashtable mhdd = new Hashtable();
            mhdd.put( "/response/operation/result/data/" + tableName + "/WarehouseInfo", "WAREHOUSEINFO" );
            xmlParser.setNestedNodes( mhdd );
         }

         // Attachments form the repeated list, and the listtype total and end attributes are
         // captured as NumRemaining and EndOfRequest for the paging sums below.
         if ( StringUtil.equalsIgnoreCase ( tableName, "supdoc" ) )
         {
            xmlParser.setListPath ( "response/operation/result/data/supdoc/attachments/attachment" );
            hddd.put( "response/operation/result/listtype@total", "NumRemaining" );
            hddd.put( "response/operation/result/listtype@end", "EndOfRequest" );
            hddd.put( "response/operation/result/data/supdoc/attachments/attachment/attachmentname", "attachmentname" );
            hddd.put( "response/operation/result/data/supdoc/attachments/attachment/attachmenttype", "attachmenttype" );
            hddd.put( "response/operation/result/data/supdoc/attachments/attachment/attachmentdata", "attachmentdata" );
         }

         // For the dimension related object call, the data element's listtype attribute is read
         // into SourceDimension.
         if ( StringUtil.equalsIgnoreCase( query.getProperty( "DimensionRelatedObjectIdTable"), "DimensionRelatedObjectIds" ) )
         {
            hddd.put( "response/operation/result/data@listtype","SourceDimension" );//DimensionRelatedObject table call

         }

         xmlParser.setListener(this);

         // Only userrestriction and AccountBalanceSynchronous pass true to setMappings, and the
         // latter also wraps blank nodes.
         if (StringUtil.equalsIgnoreCase( tableName, "userrestriction" ))
         {
            xmlParser.setMappings( hddd, "response/operation/result/data/"+tableName+"/",true );
         }
         else if (StringUtil.equalsIgnoreCase (query.getProperty( "table" ), "AccountBalanceSynchronous"))
         {
            xmlParser.setMappings( hddd,"response/operation/result/data/"+tableName+"/",true );
            xmlParser.setWrapBlankNodes( true);
         }
         else
         {
            xmlParser.setMappings(hddd, "response/operation/result/data/"+tableName+"/",false);
         }

         xmlParser.setFormat("xml");

         try
         {
            request.setBody(query.getProperty("data"));
            request.send("post");
         }
         catch(ServiceException e)
         {
            // With the query API, errors that shouldTranslate accepts are rethrown in translated
            // form; every other ServiceException propagates unchanged.
            if(useQueryApi && shouldTranslate(e) )
            {
               throw Errors.translate(e);
            }
            else
            {
               throw e;
            }
         }
         finally
         {
            // The request is released and closed whether the send succeeds or throws.
            request.release();
            closeRequest();
         }

         try
         {
            // The -1 start means that, when no count is read, the test below gives hasMore false.
            int lai = -1;
            // Only for this table may NumRemaining be absent without error: the parser is closed,
            // the buffer cleared, and lai stays -1.
            if(StringUtil.equalsIgnoreCase( "DimensionRelatedObjectIds", aQry.getProperty("DimensionRelatedObjectIdTable") ) )
            {
                if(xmlParser.getAttributes().get("NumRemaining") == null)
                {
                    hasMore = false;
                    xmlParser.close();
                    buffer.setLength(0);
                }
                else
                {
                    lai = StringUtil.toInt((String)((Vector)xmlParser.getAttributes().get("NumRemaining")).get(0),-1);
                }
            }
            else
            {
                // Attributes are Vectors of strings, and the first value is used; a missing
                // attribute makes the cast yield null and .get(0) throw the NullPointerException
                // caught below.
                lai = StringUtil.toInt((String)((Vector)xmlParser.getAttributes().get("NumRemaining")).get(0),-1);
            }

            if ( StringUtil.equalsIgnoreCase ( tableName, "supdoc" ) )
            {
               // For supdoc the rows already returned are subtracted: NumRemaining 10 and
               // EndOfRequest 4 give lai = 10 - (4 + 1) = 5, so hasMore is true.
               lai  = lai - (StringUtil.toInt((String)((Vector)xmlParser.getAttributes().get("EndOfRequest")).get(0),-1) + 1);
            }

            hasMore = lai > 0;

            // For a count query that returned no records, one row with totalCount "0" is pushed so
            // the caller still gets a count.
            if(useQueryApi && StringUtil.toBoolean(aQry.getParameters().get("countQueryStatement"), false))
            {
               if(xmlParser.getRecords().size() == 0)
               {
                   aQry.getOutput().set("totalCount","0");
                   aQry.pushRecord();
               }

            }
         }
         catch(NullPointerException ne)
         {
            // A missing attribute ends paging and records the wrapped error. The error is rethrown
            // only when NumRemaining exists, that is, when the null came from elsewhere, such as a
            // missing supdoc EndOfRequest.
            hasMore = false;
            error = Errors.wrap( (Throwable) ne );
            complete();
			if(xmlParser.getAttributes().containsKey("NumRemaining"))
			{
				throw error;
			}
         }

         // endIndex stays -1 unless the response reports EndOfRequest, and fetchNext uses it to
         // place the next cursor.
         if(xmlParser.getAttributes().get("EndOfRequest") != null)
         {
         endIndex = StringUtil.toInt((String)((Vector)xmlParser.getAttributes().get("EndOfRequest")).get(0),-1);
         }

         xmlParser.close();
      }
      else
      {//Get the data from json and populate to col
         jsonMode = true;
         jsonParser = new JsonResponseParser(query);
         jsonParser.setEnabled(true);
         // Nested-list settings go in before the mappings, but only for the VENDORVISIBILITY
         // table.
         prepareVendorVisibility();
         // JSON paths are the root prefix plus a bracketed field name, for example
         // "/[Vendor.Name]".
         String tagPrefix = "/";
         addColumnMappings(hddd, tagPrefix);
         jsonParser.setListener(this);

         jsonParser.setMappings(hddd, tagPrefix,false);
         jsonParser.setFormat("json");

         try
         {
            request.setBody(query.getProperty("data"));
            request.send("post");
         }
          finally
         {
            request.release();
            closeRequest();
         }

         // A full page means more may follow: pagesize 100 with 100 records sets hasMore. A
         // missing or unparsable pagesize gives -1, so any non-negative count sets it.
         hasMore = jsonParser.getRecordCount() >= StringUtil.toInt( query.getProperty("pagesize"), -1 );


         jsonParser.close();
      }

      complete();
   }

   /**
    * The two restricted lists are read as nested arrays into columns of the same names; other
    * tables leave the JSON parser unchanged.
    */
   private void prepareVendorVisibility() throws ServiceException
   {
      if(StringUtil.equalsIgnoreCase( query.getProperty("tablename"), "VENDORVISIBILITY" ))
      {
         Hashtable hddd = new Hashtable();
         hddd.put( "/RESTRICTEDLOCATIONS", "RESTRICTEDLOCATIONS" );
         hddd.put( "/RESTRICTEDDEPARTMENTS", "RESTRICTEDDEPARTMENTS" );
         //Add the hash to process data from nested nodes.
         jsonParser.setListNodes(hddd);
         jsonParser.setNodeMode(JsonResponseParser.NESTED);
      }
   }


   /**
    * Fills aTable with response path to column name pairs and configures list or nested nodes on
    * xmlParser in XML mode. The caller must have set jsonMode and created the matching parser
    * first.
    */
   private void addColumnMappings(Hashtable aTable, String aTagName)
   throws ServiceException
   {
      // for 'get deleted' every column is mapped to the object key
      boolean isGetDeleted = StringUtil.equalsIgnoreCase(query.getProperty("operation"), "GETDELETED");
      // This one map gathers the Vendor, Customer and CreditCard node paths, so each later
      // setListNodes or setNestedNodes call receives every entry added so far.
      Hashtable scheddd = new Hashtable();
      
      // Excluded columns are skipped, and so are the ItemAggregate and SubtotalAggregate keys in
      // both modes.
      if ( jsonMode )
      {
         // json: map the bracketed field name to the column
         Enumeration e = columnsMap.keys();
         while( e.hasMoreElements() )
         {
            String key = (String)e.nextElement();
            String colName = columnsMap.get(key);
            if ( fieldMapping != null && fieldMapping.isExcluded( colName ) )
            {
               continue; // Exclude field
            }

            // Every column is put under the same OBJECTKEY path, so each put overwrites the last;
            // the column kept depends on Hashtable enumeration order.
            if (isGetDeleted)
            {
               aTable.put( aTagName + "[OBJECTKEY]", colName );
            }
            else
            {
               if ( !StringUtil.equalsIgnoreCase( key, "ItemAggregate") && !StringUtil.equalsIgnoreCase( key, "SubtotalAggregate") )
               {
                  // Unless original names are kept, slashes become dots: key "Vendor/Name" maps
                  // path "/[Vendor.Name]".
                  aTable.put( aTagName + "[" + (useOriginalNames? key : StringUtil.replace( key, "/", "." )) + "]", colName );
               }
            }

        }
      }
      else
      {

         // These data-element attributes are always mapped in XML mode, and the paging code reads
         // NumRemaining from them.
         aTable.put("response/operation/result/data@resultId", "ResultId");
         aTable.put("response/operation/result/data@numremaining", "NumRemaining");
         aTable.put("response/operation/result/data@totalcount", "TotalCount");
         Enumeration e;

         // Given response field paths are copied as they stand, without the exclusion, aggregate
         // or per-table rules below.
         if(responseFieldPaths != null)
         {
            e = responseFieldPaths.keys();

            while( e.hasMoreElements() )
            {
               String xmlPath = (String)e.nextElement();
               aTable.put( xmlPath, (String)responseFieldPaths.get(xmlPath));
            }
         }
         else
         {
            e = columnsMap.keys();
            while( e.hasMoreElements() )
            {
               String key = (String)e.nextElement();
               String colName = columnsMap.get(key);
               if ( fieldMapping != null && fieldMapping.isExcluded( colName ) )
               {
                  continue; // Exclude field
               }

               if(isGetDeleted)
               {
                  // As in JSON mode, repeated puts on one OBJECTKEY path leave a single column
                  // mapped.
                  aTable.put( aTagName +"OBJECTKEY", colName );
               }
               else
               {
                  if ( !StringUtil.equalsIgnoreCase( key, "ItemAggregate") && !StringUtil.equalsIgnoreCase( key, "SubtotalAggregate") )
                  {
                     // The Record# key is mapped to the RECORD element for reporting periods.
                     if (StringUtil.equalsIgnoreCase(tableName, "REPORTINGPERIOD") && StringUtil.equalsIgnoreCase(key, "Record#"))
                     {
                       aTable.put(aTagName + "RECORD", colName);
                     }
                     else if (StringUtil.equalsIgnoreCase(tableName, "Vendor") && StringUtil.equalsIgnoreCase(key, "RESTRICTEDLOCATIONS"))
                     {
                        // Restricted location and department IDs are read as repeated list nodes,
                        // not through aTable; Customer below uses the same paths.
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "RESTRICTEDLOCATIONS/" + "LOCATIONID", "restrictedlocations");
                        xmlParser.setListNodes( scheddd );
                     }
                     else if (StringUtil.equalsIgnoreCase(tableName, "Vendor") && StringUtil.equalsIgnoreCase(key, "RESTRICTEDDEPARTMENTS"))
                     {
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "RESTRICTEDDEPARTMENTS/" + "DEPARTMENTID", "restricteddepartments");
                        xmlParser.setListNodes( scheddd );
                     }
                     else if (StringUtil.equalsIgnoreCase(tableName, "Customer") && StringUtil.equalsIgnoreCase(key, "RESTRICTEDLOCATIONS")) {
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "RESTRICTEDLOCATIONS/" + "LOCATIONID", "restrictedlocations");
                        xmlParser.setListNodes( scheddd );
                     }
                     else if (StringUtil.equalsIgnoreCase(tableName, "Customer") && StringUtil.equalsIgnoreCase(key, "RESTRICTEDDEPARTMENTS"))
                     {
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "RESTRICTEDDEPARTMENTS/" + "DEPARTMENTID", "restricteddepartments");
                        xmlParser.setListNodes( scheddd );

                     }
                     else if (StringUtil.equalsIgnoreCase(tableName, "vendor") && StringUtil.equalsIgnoreCase(key, "VENDORBANKFILEDETAILS"))
                     {
                        // The bank file details are read as nested nodes through the shared map.
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "VENDORBANKFILEDETAILS/" + "vendorbankfiledetail", "vendorbankfiledetails");
                        xmlParser.setNestedNodes( scheddd );

                     }
                     else if(fieldMapping == null && StringUtil.equalsIgnoreCase( tableName, "CreditCard" ) && (StringUtil.equalsIgnoreCase ( colName, "location" ) || StringUtil.contains( colName, "locationnum", true )) && useQueryApi)
                     {
                        // The CreditCard location and dept paths only accumulate here; they reach
                        // the parser at the end, and only when the field mapping has no list
                        // nodes.
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "LOCATION" , "location");
                     }
                     else if(fieldMapping == null && StringUtil.equalsIgnoreCase( tableName, "CreditCard" ) && (StringUtil.equalsIgnoreCase ( colName, "dept" ) || StringUtil.contains( colName, "deptnum", true )) && useQueryApi)
                     {
                        scheddd.put("/response/operation/result/data/" + tableName + "/" + "DEPT" , "dept");
                     }
                     else if(StringUtil.equalsIgnoreCase( tableName, "application" ))
                     {
                        // The whole application element maps to the fixed "application" column,
                        // whatever the column name.
                        aTable.put( "response/operation/result/data/application/", "application" );
                     }
                     else if(StringUtil.equalsIgnoreCase(tableName,"savingsaccount"))
                     {
                        // The key is stripped of its hash part and upper-cased, so "RecordNo#"
                        // maps path prefix + "RECORDNO".
                        aTable.put( aTagName + StringUtil.toUpper(stripHash(key)), colName );
                     }
                     else if(StringUtil.equalsIgnoreCase(tableName,"statjournal"))
                     {
                        aTable.put( aTagName + StringUtil.toUpper(stripHash(key)), colName );
                     }
                     else if (StringUtil.equalsIgnoreCase(tableName,"vendor") && !StringUtil.equalsIgnoreCase(key, "VENDORBANKFILEDETAILS"))
                     {
                        // Both forms are mapped when original names are off: key "Addr.City" adds
                        // prefix + "Addr/City" and prefix + "Addr.City", both to the same column.
                        aTable.put( aTagName + stripHash(useOriginalNames ? key : StringUtil.replace(key, ".", "/")), colName );
                        aTable.put( aTagName + stripHash(useOriginalNames ? key : StringUtil.replace(key, "/", ".")) , colName );
                     }
                     else
                     {
                        // The default path is the prefix plus the key, with slashes turned into
                        // dots and the hash part removed: "RECORDNO#" gives prefix + "RECORDNO".
                        aTable.put( aTagName + stripHash(useOriginalNames? key : StringUtil.replace( key, "/", "." )), colName );
                     }

                  }
               }
            }
         }

         // Field-mapping nodes are applied after the loop, so they come last among the node
         // settings on the parser.
         if(fieldMapping != null && fieldMapping.getNestedNodes().size() > 0)
         {
            xmlParser.setNestedNodes( fieldMapping.getNestedNodes() );
         }

         // Field-mapping list nodes take precedence; the CreditCard map is applied only when the
         // field mapping has none.
         if(fieldMapping != null && fieldMapping.getListNodes().size() > 0)
         {
            xmlParser.setListNodes(fieldMapping.getListNodes());
         }
         else if (StringUtil.equalsIgnoreCase(tableName, "CreditCard") && scheddd.size() > 0)
         {
            xmlParser.setListNodes(scheddd);
         }
      }
   }

   // Strips off everything from the last '#' on, e.g. the # in recordno#
   private String stripHash(String key)
   {
   	  // Only the last '#' and what follows it is dropped: "A#B#C" becomes "A#B", and a key without
   	  // '#' is returned as is.
   	  int lastIndex = key.lastIndexOf("#");
   	  if(lastIndex > -1){
   		key = key.substring(0, lastIndex);
   	  }
   	  return key;
   }

	/**
	 * Pushes one output row per call; a negative limit means no cap, and once pushedRows reaches
	 * limit further calls do nothing.
	 */
	@Override
	public void fetchNext(QueryRequest qry)
	throws ServiceException
	{
		if ( limit < 0 || pushedRows < limit )
		{
			pushedRows++;
			if (hasMore)
			{
				// A reported EndOfRequest moves the counter past it: endIndex 49 sets pushedRows
				// to 50.
				if(endIndex >= 0)
				{
					pushedRows = endIndex + 1;
				}
				if(useQueryApi)
				{
					// The cursor is "rows|resultid" for the query API, using "" when no resultid
					// was output, and "rows|rows" otherwise, for example "50|50".
					String rid = qry.getOutput().get("resultid")== null ? "" : qry.getOutput().get("resultid");
					qry.getOutput().set("rows@next",pushedRows + "|" + rid );
				}
				else
				{
					qry.getOutput().set("rows@next", pushedRows + "|" + pushedRows );
				}
			}
			//Blank out the empty fields of the record:
			if (!jsonMode)
			{
			   // Empty values are turned to null only for XML results.
			   clearEmptyFields(qry);
			}

			// pass the dimension and its key through
			if ( StringUtil.equalsIgnoreCase( query.getProperty("tablename"), "DimensionRestrictedData" ) )
			{
				qry.getOutput().set ( "Dimension", query.getParameters().get( "Dimension" ) );
				qry.getOutput().set ( "DimensionKey", query.getParameters().get(  "DimensionKey" ) );
			}

			qry.pushRecord(); // push the record
		}
	}

   /**
    * Any output field whose value StringUtil.isEmpty reports as empty is set to null, so empty
    * strings reach the row as nulls.
    */
   private void clearEmptyFields(QueryRequest aQry) throws ServiceException
   {
      UpdateSink outputFields = aQry.getOutput();
      Enumeration lrFieldNames = Collections.enumeration( outputFields.getFields().keySet() ) ;
      while( lrFieldNames.hasMoreElements() )
      {
         String lrFieldName = (String)lrFieldNames.nextElement();
         if ( StringUtil.isEmpty( outputFields.get(lrFieldName) )  )
         {
            aQry.getOutput().set( lrFieldName,(String) null );
         }
      }
   }

   /**
    * Parses one XML result through the given mappings and path, with no paging. A list tag makes
    * that element the repeated record and turns flattening off.
    */
   private void fetchSingle( Hashtable aTable
                            ,String    aTagName
                            ,String    aTagList )
      throws ServiceException
   {
      jsonMode = false;
      xmlParser = new XmlResponseParser(query);
	  xmlParser.setEnabled(true);
      // A partial shape both wraps blank nodes and passes true to setMappings.
      boolean isPartialObject = responseShape != null && responseShape.isPartial();
      if (isPartialObject) xmlParser.setWrapBlankNodes(true);
      addColumnMappings( aTable, aTagName );
      xmlParser.setListener(this);

      if (!StringUtil.isEmpty(aTagList))
      {
         xmlParser.setListPath( aTagList );
         xmlParser.setFlatten( false );
      }
      xmlParser.setMappings(aTable, aTagName, isPartialObject);
      xmlParser.setFormat("xml");

      try
      {
         request.setBody(query.getProperty("data"));
         request.send("post");
      }
      finally
      {
         request.release();
         closeRequest();
      }
      // hasMore is false after a single fetch, so fetchNext writes no rows@next cursor.
      hasMore = false;
      xmlParser.close();
   }

   /**
    * Records are not used here; fetchNext builds the rows instead.
    */
   @Override
   public void onRecords(ArrayList<UpdateSink> aRecords) 
   {
   }
   
   /**
    * Always returns an empty key.
    */
   @Override
   public String  getResultKey()
   {
      return "";
   }
   
   //-----------------------------------------------------------------------
   // Private Data
   //-----------------------------------------------------------------------

   /**
    * Has more records than were returned.
    */
   private boolean hasMore = false;

   /**
    * Rows pushed so far, taken from the PushedRows property and used as the numeric part of the
    * next cursor.
    */
   private int pushedRows;
   /**
    * Row cap from the Limit property; a negative value means no cap.
    */
   private int limit;
   /**
    * The EndOfRequest index from the response, or -1 when none was reported.
    */
   private int endIndex = -1;
   private String tableName = "";
   /**
    * Maps response field keys to column names and drives addColumnMappings when responseFieldPaths
    * is absent.
    */
   private Hashtable<String, String> columnsMap;
   /**
    * Keeps keys as they stand instead of swapping slashes and dots in mapped paths.
    */
   private boolean useOriginalNames;
   private ResponseShape responseShape;
   private FieldMapping fieldMapping;
   private Hashtable responseFieldPaths;
}
