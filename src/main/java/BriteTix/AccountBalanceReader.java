package BriteTix;

import java.util.Hashtable;

/**
 * Builds a readReport request for account balances by dimensions, either run directly or started
 * as a report whose results are then polled by report ID.
 */
public class AccountBalanceReader extends IntacctRequestBuilder implements ResultCallback, ReportQuery
{
    private boolean synchronousMode = false;



	/**
	 * The {0} slot receives the argument elements built from the input columns; results come back
	 * in pages of 1000 rows.
	 */
	private final String readReportTemplate = "\t<readReport type=\"STANDARD\" returnDef=\"false\">\r\n\t\t<report>get_accountbalancesbydimensions</report>\r\n" +
			 "\t\t<arguments>\r\n{0}</arguments>\r\n\t<pagesize>1000</pagesize></readReport>\r\n";
	
	private final String adjBookTemplate = "<adjbook>{0}</adjbook>\r\n";

	@Override
	public String prepareQuery(){ return "";}
	
    @Override
    public void execute(Connection c) throws DataException
    {        
    	
    	initialize(c);
        // A fresh, empty column map is stored on the connection for every execution.
        c.put("columnsMap", new Hashtable());
       
        UpdateSink topNode = c.getInput();        
        // Missing or unparsable values fall back to false, which selects the run-then-poll path.
        synchronousMode = StringUtil.toBoolean(topNode.get("SynchronousReportMode"), false);
        
        // Fails before any request is built when no date range or reporting period was given.
        buildAuthentication();
  
    	XmlBuilder results = new XmlBuilder();
    	results.setIndented(false);
    	
    	String basePath = "/adjbooks[0]/";
    	
    	ColumnDef[] columns = CriteriaHelper.loadColumns(c, "AccountBalanceReport").getColumns();
        for (int i = 0; i < columns.length; i++) {
            
        	String baseTag = "get_accountbalancesbydimensions[0]/";
            String key = columns[i].getName();
            String val = topNode.get(key);

            boolean isResultOutput = StringUtil.toBoolean(columns[i].getAttribute("IsResultOutput"), false);
            
            // A column becomes a report argument only when it is not an output column, the request
            // context has a property under its lowercased name, and its reportparameter attribute
            // is absent or true.
            if ( !isResultOutput && requestContext.getProperty(key.toLowerCase()) != null && ( columns[i].getAttribute("other:reportparameter") == null || StringUtil.toBoolean(columns[i].getAttribute("other:reportparameter"), true)) )
            {
                baseTag += key;

                if (!StringUtil.isEmpty(val))
                {
                    if (StringUtil.equalsIgnoreCase(key, "AdjBooks"))
                    {
                        baseTag += basePath;
                        // AdjBooks values are wrapped in an adjbook element and placed under
                        // adjbooks[0].
                        val = StringUtil.formatOne(adjBookTemplate, val);
                        results.add(baseTag.trim(), val, false);
                    }
                    else if (!StringUtil.isEmpty(val))
                    {
                        // When an internal name is set, the tag moves under get_trialbalance
                        // instead of the by-dimensions report.
                        String internalName = columns[i].getAttribute("other:internalname"); 
                        if (!StringUtil.isEmpty(internalName))
                            baseTag = "get_trialbalance[0]/" + internalName;
                        
                        // Dates are split into year, month and day child elements rather than sent
                        // as one string.
                        if (addDocParid(key))
                        {                        	
                            if (StringUtil.equalsIgnoreCase(key, "StartDate"))
                            {
                                DateTime startDt = DateTime.parse(topNode.get("StartDate"), false, true);
                                String yearTag = baseTag + "/year";
                                String monthTag = baseTag + "/month";
                                String dayTag = baseTag + "/day";
                                results.add(yearTag , startDt.getYear() + "", false);
                                results.add(monthTag, startDt.getMonth() + "", false);
                                results.add(dayTag, startDt.getDay() + "", false);
                            }
                            else
                            {
                                // Any date key other than StartDate reaches this branch, so it
                                // always reads EndDate from the input.
                                DateTime endDt = DateTime.parse(topNode.get("EndDate"), false, true);
                                String yearTag = baseTag + "/year";
                                String monthTag = baseTag + "/month";
                                String dayTag = baseTag + "/day";
                                results.add(yearTag , endDt.getYear() + "", false);
                                results.add(monthTag, endDt.getMonth() + "", false);
                                results.add(dayTag, endDt.getDay() + "", false);
                            }
                        }
                        else
                        {
                        	results.add(baseTag, val, false);
                        }
                        		
                    }                      
                }
            }           
        }
        
        // The built request holds a {0} placeholder that receives the report XML.
        requestParams.put("xml", buildRequestWithFilter("EXEC", null));
        
        String limitVal = "";
        String xml = StringUtil.defaultIfNull(this.requestParams.get("xml"), limitVal);
        
        // Synchronous mode sends the bare argument XML; otherwise it is wrapped in the readReport
        // template.
        String triedReportTemplate =  synchronousMode ? results.toString() : StringUtil.format(this.readReportTemplate, new String[] {results.toString()});
    	String fullQuery = StringUtil.format(xml, new String[] { triedReportTemplate });

        
		this.requestParams.put("data", fullQuery);        
        this.requestParams.put("pushedrows", "0");
        this.requestParams.put("limit", "-1");
        
        if(synchronousMode)
        {
	        this.requestParams.put("tablename","AccountBalance");
	        this.requestParams.put("table","AccountBalanceSynchronous");
	        
	        // Rows are returned through this object's checkStatus callback.
	        requestContext.submit(new PagedQueryResult(), this.requestParams, this);	
        }
        else
        {
        	
        	String requestXml = StringUtil.defaultIfNull(this.requestParams.get("xml"), limitVal);
            String reportXml =  StringUtil.format(this.readReportTemplate, new String[] {results.toString()});
            requestXml    = StringUtil.format(requestXml, new String[] { reportXml });
        	this.requestParams.put("data", requestXml);  	
        	this.requestParams.put("tablename","AccountBalances");
	        this.requestParams.put("table","trialbalance");

	        // Rows left from an earlier run are discarded before the new report is started.
	        pendingRows.clear();
	        UpdateSink[] results2 = c.execute(new ReportRunRequest(), this.requestParams);
	      
	        // Only the first result row's ReportID is used to poll for the report output.
	        this.requestParams.put("ReportID", results2[0].get("ReportID"));
	        requestXml = buildRequest("QUERYCUSTOMREPORT");
	        this.requestParams.put("data", requestXml);
	        requestContext.submit(new ReportQueryRequest(), this.requestParams, this);
        }
        
    }
    
    private boolean addDocParid(String key)
    {
    	    return StringUtil.equalsIgnoreCase(key, "StartDate") || StringUtil.equalsIgnoreCase(key, "EndDate");    	    
    }
    
    @Override
    public void checkStatus(UpdateSink topNode) throws DataException
    {
    	
        // Finishes once the report reports DONE or a row already carries glaccountno.
        if ((topNode.get("STATUS") != null && StringUtil.equalsIgnoreCase(topNode.get("STATUS"),"DONE")) || topNode.get("glaccountno") != null)
        {
            requestContext.finish();
        }
        else if(synchronousMode)
        {
        	// In synchronous mode any callback ends the request, since no polling is needed.
        	requestContext.finish();
        }
    }
    
    private void buildAuthentication() throws DataException {
        // Throws only when start date, end date and reporting period name are all empty; a single
        // date is enough to pass.
        if (StringUtil.isEmpty(requestContext.getProperty("startdate")) && StringUtil.isEmpty(requestContext.getProperty("enddate")) &&
        		StringUtil.isEmpty(requestContext.getProperty("reportingperiodname"))) {
            throw ExceptionHelper.wrapError(new ErrorBuilder.Builder()
            		.category(ErrorCategory.DATA_SOURCE)
            		.code(393219)
            		.message("AccountBalanceReport requires either startdate AND  enddate OR a reportingperiodname").build());
        }
    }
}
