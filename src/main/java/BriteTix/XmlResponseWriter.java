package BriteTix;

import java.util.Hashtable;

/**
 * Sends one request and parses its XML response. run resets state and makes a ResponseParser on
 * the connection. It registers this writer and maps the key element under the row path to column
 * Key. It then posts the connection's "data" value. The transport is closed and cleanup runs even
 * if the send fails. complete and parser.close run only after those steps finish without an
 * exception.
 */
public class XmlResponseWriter extends ResponseWriterBase implements RequestProcessor {

    @Override
    public String getIdentifier()
    {
      return "";
    }

    @Override
    public void run(Connection connection) throws DataException
    {
    		this.connection = connection;
        reset();
        enabled = false;
        parser = new ResponseParser(this.connection);
        reset();
        register(this);
        parser.setPathSeparator('.');
        Hashtable<String, String> csMap = null;
        String bodyRow = null;
        csMap = new Hashtable<String, String>();
        // The row path follows the connection's Object value; for example, Object "Customer" gives
        // /response/operation/result/data/Customer.
        bodyRow = "/response/operation/result/data/" + this.connection.getString("Object");
        csMap.put(bodyRow + "/key", "Key");
        parser.setColumnMap(csMap, bodyRow, false);
        parser.setFormat("xml");
        try      {
        	transport.setBody(this.connection.getString("data"));
          transport.send("post");
        }      finally      {
        	// Runs whether or not the send threw.
        	transport.close();
        	cleanup();
        }
        // Reached only when the send, close and cleanup all completed without throwing.
        complete();
        parser.close();
      } 
}
