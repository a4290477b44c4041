package BriteTix;

import java.util.Hashtable;

/** An XML response parser on a request of its own, made on a statement's context with the statement's parameters. */
public class ResponseParser extends XmlResponseParser {
    public ResponseParser(Connection connection) {
        super(new QueryRequest(connection, connection.getParams()));
    }

    QueryRequest getRequest() {
        return query;
    }

    /** The separator of nested names in a field: the reader takes "." as it already. */
    public void setPathSeparator(char separator) {
    }

    public void setColumnMap(Hashtable<String, String> columns, String rootPath, boolean partial) {
        setMappings(columns, rootPath, partial);
    }
}
