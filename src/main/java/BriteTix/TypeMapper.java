package BriteTix;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

/**
 * The REST service's addresses and types: each path under the REST base, joined to the scheme, host and port of the
 * URL setting (the gateway's address) by createConnector; the JSON type a column's values are written as.
 */
public class TypeMapper {
    private static final String API = "/ia/api/v1/";

    /** A connector to a REST path on the host of the connection's URL setting. */
    public static Connector createConnector(Session session, String path) throws DataException {
        String setting = session.get("URL");
        if (StringUtil.isEmpty(setting)) {
            throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.DATA_SOURCE, "The URL setting is required for Schema=SageIntacctRest."));
        }
        URI uri = URI.create(setting);
        return new Connector(session, uri.getScheme() + "://" + uri.getRawAuthority() + path);
    }

    public static Connector createRequest(Connection connection, String path) throws DataException {
        return createConnector((Session) connection.getParam("connection"), path);
    }

    /** The list of the service's objects. */
    public static String defaultMapping() {
        return API + "services/core/model";
    }

    /** The model of one object ("objects/accounts-payable/vendor"). */
    public static String toEndpoint(String apiObject) {
        return API + "services/core/model?name=" + URLEncoder.encode(apiObject, StandardCharsets.UTF_8);
    }

    /** The dimensions the company has enabled. */
    public static String getHttpTestUrl() {
        return API + "services/core/model?type=dimension";
    }

    public static String getQueryUrl() {
        return API + "services/core/query";
    }

    /** The base the objects' own paths go under: base + queryObject (+ "/" + key). */
    public static String getBasePath() {
        return API + "objects/";
    }

    public static String getPrefix() {
        return getBasePath();
    }

    public static String getObjectUrl(String objectName, String key) {
        return getBasePath() + objectName + "/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A document object is addressed by its document name in its object's folder. */
    public static String getDocumentObjectName(TableInfo table) {
        String object = table.getProperty("queryObject");
        int slash = object.lastIndexOf('/');
        return (slash < 0 ? "" : object.substring(0, slash + 1)) + table.getProperty("internalDocumentName");
    }

    public static String getObjectName(TableInfo table) {
        return getDocumentObjectName(table);
    }

    /** The filter "key column = value", or null. */
    public static FieldValue findKeyFilter(List<FieldValue> filters) {
        for (FieldValue filter : filters) {
            if (filter.getOperator() == Operator.EQUAL && filter.getColumn() != null && filter.getColumn().isKey()) {
                return filter;
            }
        }
        return null;
    }

    /** The key a write addresses, read from a record's "key". */
    public static RecordKey parseKey(UpdateSink record) {
        return new RecordKey(record.get("key"));
    }

    /** Where the service's error message and code stand in its JSON answers. */
    public static void initialize(Connector connector) {
        Hashtable<String, String[]> patterns = new Hashtable<>();
        patterns.put("errormessagepath", new String[] {
            "/json/ia::result/ia::error/details/[]/message",
            "/json/ia::result/ia::error/message"});
        patterns.put("errorcodepath", new String[] {"/json/ia::result/ia::error/code/"});
        connector.setOptions(patterns);
    }

    public static void register(Connector connector) {
        initialize(connector);
    }

    /** The JSON type of a column's values: by the model's type name when known, else by the SQL type. */
    public static int toJsonValueType(int sqlType, String jsonType) {
        String type = StringUtil.isEmpty(jsonType) ? "" : jsonType.toUpperCase();
        if (type.equals("BOOLEAN") || (type.isEmpty() && sqlType == Types.BOOLEAN)) {
            return JsonValueType.BOOLEAN;
        }
        if (type.equals("NUMERIC") || type.equals("INTEGER") || type.equals("DECIMAL")) {
            return JsonValueType.NUMBER;
        }
        if (type.isEmpty()) {
            switch (sqlType) {
                case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.DECIMAL: case Types.NUMERIC:
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                    return JsonValueType.NUMBER;
                default:
                    break;
            }
        }
        return JsonValueType.STRING;
    }

    public static int toJsonType(int sqlType, String jsonType) {
        return toJsonValueType(sqlType, jsonType);
    }

    /** The key of a record a write addresses. */
    public static class RecordKey {
        private final String id;

        RecordKey(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
