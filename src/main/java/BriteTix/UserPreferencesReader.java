/*
 * Fetches the user's formatting settings with one request and copies Locale, DateFormat, GmtOffset
 * and Clock into the connection's properties. hydrate builds the request from the connection's
 * UserID, registers the response mapping, runs the request and then saves the properties.
 */
package BriteTix;

/**
* Reads the user's date and time preferences into the connection.
*/
public class UserPreferencesReader extends IntacctRequestBuilder implements ConnectionInitializer {
	@Override
	public String prepareQuery() {
		// Returns null because the request body is built in hydrate instead.
		return null;
	}

	/**
	* Hydrates the current connection object with the user preferences data.
	*/
	@Override
	public void hydrate(Connection connection) throws DataException {

		initialize(connection);

		String filterData = buildRequestWithFilter("GetUserDateTimePreferences",
				StringUtil.format("<readUserFormatting>\r\n" +
							"    <userId>{0}</userId>\r\n" + "</readUserFormatting>\r\n", connection.getProperty("UserID")));
		this.requestParams.put("data", filterData);

		buildAuthentication();

		// If several rows come back, the last row's values remain; saveProperties runs even when
		// no row arrives.
		for ( UpdateSink resultsSink : this.requestContext.executeRequest(new UserFormattingReader(), this.requestParams) ) {
			connection.setProperty("Locale", resultsSink.get("Locale"));
			connection.setProperty("DateFormat", resultsSink.get("DateFormat"));
			connection.setProperty("GmtOffset", resultsSink.get("GmtOffset"));
			connection.setProperty("Clock", resultsSink.get("Clock"));
		}
		connection.saveProperties();
	}

	private void buildAuthentication() throws DataException {
		// Each userformatting element becomes one result row, and each path and name pair below
		// maps one child element to a column, in this order.
		this.requestParams.put( "subrepeatelement", "/response/operation/result/data/userformatting" );

		this.requestParams.put("elementmappath#", "/response/operation/result/data/userformatting/recordno");
		this.requestParams.put("elementmapname#", "recordno");

		this.requestParams.put("elementmappath#", "/response/operation/result/data/userformatting/locale");
		this.requestParams.put("elementmapname#", "locale");

		this.requestParams.put("elementmappath#", "/response/operation/result/data/userformatting/dateformat");
		this.requestParams.put("elementmapname#", "dateformat");

		this.requestParams.put("elementmappath#", "/response/operation/result/data/userformatting/gmtoffset");
		this.requestParams.put("elementmapname#", "gmtoffset");

		this.requestParams.put("elementmappath#", "/response/operation/result/data/userformatting/clock");
		this.requestParams.put("elementmapname#", "clock");
	}
}
