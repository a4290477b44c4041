// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The REST side of the stand-in, under /ia/api/v1/ on the same server and store as the gateway: the object list and
 * models (services/core/model), the query service (services/core/query: filters, filterExpression, orderBy,
 * start/size, ia::meta next), and get by key, create (POST), update (PATCH) and delete (DELETE, keys joined by
 * commas) under objects/. Each request must carry a login of seed.xml as HTTP Basic (user:password); a wrong one
 * gets 401 with the service's error shape. Store objects appear under REST names (REST_NAMES), their fields under
 * REST paths (key, id, audit.*, term.id ...; the rest lower-cased).
 */
public class RestEndpoints implements HttpHandler {
    public static final String PATH = "/ia/api/v1/";
    /** Store object -> REST object path. */
    private static final Map<String, String> REST_NAMES = Map.of(
        "VENDOR", "objects/accounts-payable/vendor",
        "CUSTOMER", "objects/accounts-receivable/customer",
        "GLACCOUNT", "objects/general-ledger/account",
        "CONTACT", "objects/accounts-receivable/customer-contact");
    /** Store object -> its lists: list name -> {child object, the child's field that holds the parent's id}. */
    private static final Map<String, Map<String, String[]>> LISTS = Map.of("CUSTOMER", Map.of("contacts", new String[] { "CONTACT", "CUSTOMERID" }));
    /**
     * Store field (or object.field) -> REST path, where it is not the field's name lower-cased (the object's id field
     * is "id"); a group's reference is group.ref.field (GLENTRY's dimensions: location is one of the company's, class not).
     */
    private static final Map<String, String> REST_FIELDS = Map.of(
        "GLENTRY.LOCATIONID", "dimensions.location.id",
        "GLENTRY.CLASSID", "dimensions.class.id",
        "RECORDNO", "key",
        "WHENCREATED", "audit.createdDateTime",
        "WHENMODIFIED", "audit.modifiedDateTime",
        "TERMNAME", "term.id",
        "NORMALBALANCE", "normalBalance",
        "REQUIREDEPT", "requireDimensions.department");
    /** The first parts of REST paths that are references to other objects (the others are groups). */
    private static final Map<String, String> REFS = Map.of("term", "objects/accounts-payable/term");

    private final GatewayFunctions functions;

    public RestEndpoints(GatewayFunctions functions) {
        this.functions = functions;
    }

    /** An error answer: the HTTP status and the service's ia::error. */
    static final class RestError extends Exception {
        final int status;
        final String code;

        RestError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (functions) {
                String user = checkLogin(exchange.getRequestHeaders().getFirst("Authorization"));
                String in = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String path = exchange.getRequestURI().getRawPath().substring(PATH.length());
                String query = exchange.getRequestURI().getRawQuery();
                String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
                if (path.equals("services/core/model") && method.equals("GET")) {
                    body = query == null ? objectList() : query.startsWith("type=dimension") ? dimensions() : model(param(query, "name"));
                } else if (path.equals("services/core/query") && method.equals("POST")) {
                    body = query(Json.parse(in));
                } else if (path.startsWith("objects/")) {
                    Object[] answer = object(method, path, query, in, user);
                    status = (Integer) answer[0];
                    body = (String) answer[1];
                } else {
                    throw new RestError(404, "notFound", "No such endpoint: " + method + " " + path);
                }
            }
        } catch (RestError e) {
            status = e.status;
            body = "{\"ia::result\":{\"ia::error\":" + error(e) + "},\"ia::meta\":{\"totalCount\":1,\"totalSuccess\":0,\"totalError\":1}}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"ia::result\":{\"ia::error\":{\"code\":\"internal\",\"message\":" + Json.quote("Stand-in failure: " + e) + "}}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        if (status != 204) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The user of the request's login. */
    private String checkLogin(String authorization) throws RestError {
        String login = "";
        if (authorization != null && authorization.startsWith("Basic ")) {
            login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        }
        for (StandInStore.Login l : functions.store.logins) {
            if (login.equals(l.user + ":" + l.password)) {
                return l.user;
            }
        }
        throw new RestError(401, "invalidCredentials", "Sign-in information is incorrect: the user or password is not accepted.");
    }

    private static String error(RestError e) {
        return "{\"code\":" + Json.quote(e.code) + ",\"message\":" + Json.quote(e.getMessage()) + ",\"errorId\":" + Json.quote("REST-" + e.status)
            + ",\"details\":[{\"code\":" + Json.quote(e.code) + ",\"message\":" + Json.quote(e.getMessage()) + "}]}";
    }

    private static String param(String query, String name) {
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                return URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- names

    private static String restName(StandInStore.ObjectDef o) {
        return restName(o.name);
    }

    private static String restName(String object) {
        return REST_NAMES.getOrDefault(object, "objects/stand-in/" + object.toLowerCase(Locale.ROOT));
    }

    private static String restField(StandInStore.ObjectDef o, StandInStore.FieldDef f) {
        if (f.name.equals(o.idField)) {
            return "id";
        }
        return REST_FIELDS.getOrDefault(o.name + "." + f.name, REST_FIELDS.getOrDefault(f.name, f.name.toLowerCase(Locale.ROOT)));
    }

    /** The store object of a REST object path ("objects/a/b" or "a/b"). */
    private StandInStore.ObjectDef object(String apiObject) throws RestError {
        String name = apiObject.startsWith("objects/") ? apiObject : "objects/" + apiObject;
        for (StandInStore.ObjectDef o : functions.store.objects.values()) {
            if (restName(o).equalsIgnoreCase(name)) {
                return o;
            }
        }
        throw new RestError(404, "notFound", "Object " + apiObject + " not found");
    }

    /** The store field of a REST path. */
    private static StandInStore.FieldDef field(StandInStore.ObjectDef o, String path) throws RestError {
        for (StandInStore.FieldDef f : o.fields.values()) {
            if (restField(o, f).equalsIgnoreCase(path)) {
                return f;
            }
        }
        throw new RestError(400, "invalidRequest", "Unknown field '" + path + "' in " + restName(o));
    }

    // ---------------------------------------------------------------- model

    private String objectList() {
        StringBuilder out = new StringBuilder("{\"ia::result\":[");
        for (StandInStore.ObjectDef o : functions.store.objects.values()) {
            boolean writable = o.fields.values().stream().anyMatch(f -> !f.readOnly && !f.key);
            out.append("{\"apiObject\":").append(Json.quote(restName(o))).append(",\"href\":").append(Json.quote("/" + restName(o)))
                .append(",\"type\":\"rootObject\",\"httpMethods\":").append(Json.quote(writable ? "GET,POST,PATCH,DELETE" : "GET")).append("},");
        }
        out.append("{\"apiObject\":\"services/core/query\",\"href\":\"/services/core/query\",\"type\":\"functionService\",\"httpMethods\":\"POST\"}");
        return out.append("]}").toString();
    }

    private String model(String apiObject) throws RestError {
        StandInStore.ObjectDef o = object(apiObject);
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> groups = new LinkedHashMap<>();
        Map<String, Object> refs = new LinkedHashMap<>();
        for (StandInStore.FieldDef f : o.fields.values()) {
            Map<String, Object> attrs = new LinkedHashMap<>();
            switch (f.type) {
                case "INTEGER": attrs.put("type", "integer"); break;
                case "DECIMAL": case "CURRENCY": attrs.put("type", "number"); attrs.put("format", "decimal-precision-2"); break;
                case "BOOLEAN": attrs.put("type", "boolean"); break;
                case "DATE": attrs.put("type", "string"); attrs.put("format", "date"); break;
                case "TIMESTAMP": attrs.put("type", "string"); attrs.put("format", "date-time"); break;
                default: attrs.put("type", "string");
            }
            attrs.put("readOnly", f.readOnly);
            attrs.put("required", f.required);
            attrs.put("nullable", !f.required && !f.key);
            String path = restField(o, f);
            int dot = path.indexOf('.');
            if (dot < 0) {
                fields.put(path, attrs);
                continue;
            }
            String head = path.substring(0, dot);
            Map<String, Object> holder = REFS.containsKey(head) ? refs : groups;
            @SuppressWarnings("unchecked")
            Map<String, Object> part = (Map<String, Object>) holder.computeIfAbsent(head, k -> new LinkedHashMap<>());
            if (REFS.containsKey(head)) {
                part.put("apiObject", REFS.get(head));
            }
            String rest = path.substring(dot + 1);
            if (rest.indexOf('.') > 0) {
                // a group's reference (dimensions.location.id): under the group's refs, with the object it names
                String ref = rest.substring(0, rest.indexOf('.'));
                @SuppressWarnings("unchecked")
                Map<String, Object> groupRefs = (Map<String, Object>) part.computeIfAbsent("refs", k -> new LinkedHashMap<>());
                @SuppressWarnings("unchecked")
                Map<String, Object> refPart = (Map<String, Object>) groupRefs.computeIfAbsent(ref,
                    k -> new LinkedHashMap<>(Map.of("apiObject", restName(k.toUpperCase(Locale.ROOT)))));
                part = refPart;
                rest = rest.substring(ref.length() + 1);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> partFields = (Map<String, Object>) part.computeIfAbsent("fields", k -> new LinkedHashMap<>());
            partFields.put(rest, attrs);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fields", fields);
        result.put("groups", groups);
        result.put("refs", refs);
        Map<String, Object> lists = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> list : LISTS.getOrDefault(o.name, Map.of()).entrySet()) {
            lists.put(list.getKey(), Map.of("apiObject", restName(functions.store.objects.get(list.getValue()[0]))));
        }
        result.put("lists", lists);
        result.put("httpMethods", "GET,POST,PATCH,DELETE");
        return "{\"ia::result\":" + Json.write(result) + "}";
    }

    /** The company's dimensions (model?type=dimension): the REST object of each DIMENSIONS record. */
    private String dimensions() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : functions.store.objects.get("DIMENSIONS").records) {
            list.add(Map.of("apiObject", restName(r.get("OBJECTNAME")), "type", "rootObject"));
        }
        return "{\"ia::result\":" + Json.write(list) + "}";
    }

    // ---------------------------------------------------------------- values

    /** A record's value at a REST path as JSON: numbers and booleans bare, dates ISO, null for none. */
    private static Object jsonValue(StandInStore.FieldDef f, String raw) {
        if (raw == null) {
            return null;
        }
        switch (f.type) {
            case "INTEGER": case "DECIMAL": case "CURRENCY": return new BigDecimal(raw);
            case "BOOLEAN": return (Boolean) f.value(raw, false);
            case "DATE": return StandInStore.parseTime(raw).toLocalDate().toString();
            case "TIMESTAMP": return StandInStore.parseTime(raw).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z";
            default: return raw;
        }
    }

    /** A JSON value as the store keeps it (dates as the gateway writes them). */
    private static String storeValue(StandInStore.FieldDef f, Object value) throws RestError {
        if (value == null) {
            return null;
        }
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        try {
            f.check(text);
        } catch (GatewayError e) {
            throw new RestError(400, "invalidValue", e.getMessage());
        }
        switch (f.type) {
            case "DATE": return StandInStore.parseTime(text).format(StandInStore.DATE);
            case "TIMESTAMP": return StandInStore.parseTime(text).format(StandInStore.TIMESTAMP);
            default: return text;
        }
    }

    // ---------------------------------------------------------------- query

    @SuppressWarnings("unchecked")
    private String query(Object request) throws RestError {
        if (!(request instanceof Map)) {
            throw new RestError(400, "invalidRequest", "The query body is not a JSON object");
        }
        Map<String, Object> q = (Map<String, Object>) request;
        StandInStore.ObjectDef o = object(String.valueOf(q.get("object")));
        return query(o, q);
    }

    /** The condition of a query body's filters and filterExpression. */
    private static Conditions.Condition where(StandInStore.ObjectDef o, Map<String, Object> q) throws RestError {
        boolean ignoreCase = q.get("filterParameters") instanceof Map
            && Boolean.FALSE.equals(((Map<String, Object>) q.get("filterParameters")).get("caseSensitiveComparison"));
        List<Conditions.Condition> filters = new ArrayList<>();
        for (Object item : (List<Object>) q.getOrDefault("filters", List.of())) {
            Map<String, Object> filter = (Map<String, Object>) item;
            String op = filter.keySet().iterator().next();
            Map<String, Object> operand = (Map<String, Object>) filter.get(op);
            String path = operand.keySet().iterator().next();
            filters.add(condition(field(o, path), op, operand.get(path), ignoreCase));
        }
        return q.containsKey("filterExpression")
            ? new Expression(String.valueOf(q.get("filterExpression")), filters).parse() : Conditions.join(filters, true);
    }

    private String query(StandInStore.ObjectDef o, Map<String, Object> q) throws RestError {
        Conditions.Condition where = where(o, q);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : o.records) {
            if (Boolean.TRUE.equals(where.test(r))) {
                rows.add(r);
            }
        }
        Comparator<Map<String, String>> order = null;
        for (Object item : (List<Object>) q.getOrDefault("orderBy", List.of())) {
            Map.Entry<String, Object> e = ((Map<String, Object>) item).entrySet().iterator().next();
            StandInStore.FieldDef f = field(o, e.getKey());
            Comparator<Map<String, String>> one = (a, b) -> compare(f, a.get(f.name), b.get(f.name));
            if ("desc".equalsIgnoreCase(String.valueOf(e.getValue()))) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) {
            rows.sort(order);
        }
        int start = q.get("start") == null ? 1 : ((BigDecimal) q.get("start")).intValue();
        int size = q.get("size") == null ? 100 : ((BigDecimal) q.get("size")).intValue();
        List<String> fields = new ArrayList<>();
        for (Object f : (List<Object>) q.getOrDefault("fields", List.of("key"))) {
            fields.add(String.valueOf(f));
        }
        if (fields.stream().anyMatch(f -> f.contains(":"))) {
            rows = List.of(aggregates(o, fields, rows));
            o = null;
        }
        StringBuilder out = new StringBuilder("{\"ia::result\":[");
        for (int i = start - 1; i < Math.min(rows.size(), start - 1 + size); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            if (o == null) {
                row.putAll(rows.get(i));
                out.append(i >= start ? "," : "").append(Json.write(row));
                continue;
            }
            for (String path : fields) {
                StandInStore.FieldDef f = field(o, path);
                row.put(path, jsonValue(f, rows.get(i).get(f.name)));
            }
            out.append(i >= start ? "," : "").append(Json.write(row));
        }
        boolean more = start - 1 + size < rows.size();
        return out.append("],\"ia::meta\":{\"totalCount\":").append(rows.size()).append(",\"start\":").append(start)
            .append(",\"pageSize\":").append(size).append(",\"next\":").append(more ? String.valueOf(start + size) : "null")
            .append(",\"previous\":").append(start > 1 ? String.valueOf(Math.max(1, start - size)) : "null").append("}}").toString();
    }

    /** One row of the aggregates asked for as "function:field" (count, sum, min, max, avg) over the rows. */
    private static Map<String, String> aggregates(StandInStore.ObjectDef o, List<String> fields, List<Map<String, String>> rows) throws RestError {
        Map<String, String> result = new LinkedHashMap<>();
        for (String name : fields) {
            int colon = name.indexOf(':');
            if (colon < 0) {
                throw new RestError(400, "invalidRequest", "Field " + name + " cannot be selected with aggregates");
            }
            String function = name.substring(0, colon).toLowerCase(Locale.ROOT);
            StandInStore.FieldDef f = field(o, name.substring(colon + 1));
            List<String> values = new ArrayList<>();
            for (Map<String, String> r : rows) {
                if (r.get(f.name) != null) {
                    values.add(r.get(f.name));
                }
            }
            if (function.equals("count")) {
                result.put(name, String.valueOf(values.size()));
                continue;
            }
            if (!function.equals("min") && !function.equals("max") && !function.equals("sum") && !function.equals("avg")) {
                throw new RestError(400, "invalidRequest", "Unknown aggregate " + function);
            }
            values.sort((a, b) -> compare(f, a, b));
            BigDecimal sum = BigDecimal.ZERO;
            for (String v : function.equals("sum") || function.equals("avg") ? values : List.<String>of()) {
                sum = sum.add(new BigDecimal(v));
            }
            result.put(name, values.isEmpty() ? null : function.equals("min") ? values.get(0) : function.equals("max") ? values.get(values.size() - 1)
                : function.equals("sum") ? sum.toPlainString() : sum.divide(BigDecimal.valueOf(values.size()), 6, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Conditions.Condition condition(StandInStore.FieldDef f, String op, Object value, boolean ignoreCase) throws RestError {
        try {
            switch (op) {
                case "$in": case "$notIn": {
                    List<String> values = new ArrayList<>();
                    for (Object v : (List<Object>) value) {
                        values.add(text(v));
                    }
                    return Conditions.in(f, values, op.equals("$notIn"), ignoreCase);
                }
                case "$eq": case "$ne":
                    if (value == null) {
                        Conditions.Condition isNull = r -> r.get(f.name) == null;
                        return op.equals("$eq") ? isNull : Conditions.not(isNull);
                    }
                    return Conditions.compare(f, op.equals("$eq") ? "=" : "!=", text(value), ignoreCase);
                case "$lt": return Conditions.compare(f, "<", text(value), ignoreCase);
                case "$lte": return Conditions.compare(f, "<=", text(value), ignoreCase);
                case "$gt": return Conditions.compare(f, ">", text(value), ignoreCase);
                case "$gte": return Conditions.compare(f, ">=", text(value), ignoreCase);
                default: throw new RestError(400, "invalidRequest", "Unknown filter operator " + op);
            }
        } catch (GatewayError e) {
            throw new RestError(400, "invalidValue", e.getMessage());
        }
    }

    private static String text(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static int compare(StandInStore.FieldDef f, String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return ((Comparable) f.value(a, true)).compareTo(f.value(b, true));
    }

    /** filterExpression: filter numbers (1-based) joined by and/or, with parentheses. */
    private static final class Expression {
        private final String[] tokens;
        private final List<Conditions.Condition> filters;
        private int pos;

        Expression(String text, List<Conditions.Condition> filters) {
            this.tokens = text.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
            this.filters = filters;
        }

        Conditions.Condition parse() throws RestError {
            Conditions.Condition c = or();
            if (pos != tokens.length) {
                throw new RestError(400, "invalidRequest", "Unexpected '" + tokens[pos] + "' in filterExpression");
            }
            return c;
        }

        private Conditions.Condition or() throws RestError {
            List<Conditions.Condition> parts = new ArrayList<>(List.of(and()));
            while (pos < tokens.length && tokens[pos].equalsIgnoreCase("or")) {
                pos++;
                parts.add(and());
            }
            return parts.size() == 1 ? parts.get(0) : Conditions.join(parts, false);
        }

        private Conditions.Condition and() throws RestError {
            List<Conditions.Condition> parts = new ArrayList<>(List.of(primary()));
            while (pos < tokens.length && tokens[pos].equalsIgnoreCase("and")) {
                pos++;
                parts.add(primary());
            }
            return parts.size() == 1 ? parts.get(0) : Conditions.join(parts, true);
        }

        private Conditions.Condition primary() throws RestError {
            if (pos >= tokens.length) {
                throw new RestError(400, "invalidRequest", "The filterExpression ends too soon");
            }
            String t = tokens[pos++];
            if (t.equals("(")) {
                Conditions.Condition c = or();
                if (pos >= tokens.length || !tokens[pos++].equals(")")) {
                    throw new RestError(400, "invalidRequest", "A ')' is missing in filterExpression");
                }
                return c;
            }
            try {
                return filters.get(Integer.parseInt(t) - 1);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new RestError(400, "invalidRequest", "No filter " + t + " for filterExpression");
            }
        }
    }

    // ---------------------------------------------------------------- objects/<object>[/<keys>]

    @SuppressWarnings("unchecked")
    private Object[] object(String method, String path, String query, String body, String user) throws RestError {
        String rest = URLDecoder.decode(path, StandardCharsets.UTF_8);
        StandInStore.ObjectDef o = null;
        String keys = null;
        for (StandInStore.ObjectDef candidate : functions.store.objects.values()) {
            String name = restName(candidate);
            if (rest.equalsIgnoreCase(name)) {
                o = candidate;
            } else if (rest.toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT) + "/")) {
                o = candidate;
                keys = rest.substring(name.length() + 1);
            }
        }
        if (o == null) {
            throw new RestError(404, "notFound", "No object at " + rest);
        }
        String now = LocalDateTime.now().format(StandInStore.TIMESTAMP);
        if (keys == null && method.equals("POST")) {
            Map<String, String> values = values(o, (Map<String, Object>) Json.parse(body));
            for (StandInStore.FieldDef f : o.fields.values()) {
                if (f.readOnly && values.get(f.name) != null) {
                    throw new RestError(400, "invalidRequest", "Field " + restField(o, f) + " is read-only");
                }
                if (f.required && values.get(f.name) == null && !f.key) {
                    throw new RestError(400, "requiredField", "Required field " + restField(o, f) + " is missing");
                }
            }
            if (!o.idField.isEmpty() && o.byKey(o.idField, values.get(o.idField)) != null) {
                throw new RestError(400, "duplicate", "Another " + o.label + " with id " + values.get(o.idField) + " already exists");
            }
            Map<String, String> record = new LinkedHashMap<>();
            record.put("RECORDNO", String.valueOf(o.nextRecordNo()));
            if (o.fields.containsKey("STATUS")) {
                record.put("STATUS", "active");
            }
            put(o, record, values, now, true);
            o.records.add(record);
            return new Object[] { 201, "{\"ia::result\":" + written(o, record, null) + ",\"ia::meta\":{\"totalCount\":1,\"totalSuccess\":1,\"totalError\":0}}" };
        }
        if (keys == null && method.equals("PATCH")) {
            // several records at once: each element names its record by key; with a filter (the filters of a query
            // body) only the records it selects are changed, the others are refused
            String filter = query == null ? "" : param(query, "filter");
            Conditions.Condition where = filter.isEmpty() ? null : where(o, (Map<String, Object>) Json.parse(filter));
            List<String> results = new ArrayList<>();
            for (Object item : (List<Object>) Json.parse(body)) {
                Map<String, Object> element = new LinkedHashMap<>((Map<String, Object>) item);
                String key = String.valueOf(element.remove("key"));
                try {
                    Map<String, String> r = o.byKey("RECORDNO", key);
                    if (r == null || (where != null && !Boolean.TRUE.equals(where.test(r)))) {
                        throw new RestError(404, "notFound", "No " + o.label + " record with key " + key + (r == null ? "" : " matches the filter"));
                    }
                    patch(o, r, values(o, element), now);
                    results.add(written(o, r, "204"));
                } catch (RestError e) {
                    results.add("{\"key\":" + Json.quote(key) + ",\"ia::status\":\"" + e.status + "\",\"ia::error\":" + error(e) + "}");
                }
            }
            return new Object[] { 200, "{\"ia::result\":[" + String.join(",", results) + "],\"ia::meta\":{\"totalCount\":" + results.size() + "}}" };
        }
        if (keys == null) {
            throw new RestError(405, "methodNotAllowed", method + " needs a key");
        }
        List<Map<String, String>> records = new ArrayList<>();
        for (String key : keys.split(",")) {
            Map<String, String> r = o.byKey("RECORDNO", key.trim());
            if (r == null) {
                throw new RestError(404, "notFound", "No " + o.label + " record with key " + key.trim());
            }
            records.add(r);
        }
        switch (method) {
            case "GET":
                return new Object[] { 200, "{\"ia::result\":" + nested(o, records.get(0), functions.store) + ",\"ia::meta\":{\"totalCount\":1}}" };
            case "PATCH": {
                patch(o, records.get(0), values(o, (Map<String, Object>) Json.parse(body)), now);
                return new Object[] { 200, "{\"ia::result\":" + written(o, records.get(0), "204") + ",\"ia::meta\":{\"totalCount\":1,\"totalSuccess\":1,\"totalError\":0}}" };
            }
            case "DELETE":
                o.records.removeAll(records);
                for (Map<String, String> r : records) {
                    functions.store.audit(o, r.get("RECORDNO"), user);
                }
                return new Object[] { 204, "" };
            default:
                throw new RestError(405, "methodNotAllowed", method + " is not allowed on " + rest);
        }
    }

    private static void patch(StandInStore.ObjectDef o, Map<String, String> record, Map<String, String> values, String now) throws RestError {
        for (String name : values.keySet()) {
            if (o.fields.get(name).readOnly) {
                throw new RestError(400, "invalidRequest", "Field " + restField(o, o.fields.get(name)) + " is read-only");
            }
        }
        put(o, record, values, now, false);
    }

    /** The store values of a JSON record (nested groups and refs read by their paths). */
    private static Map<String, String> values(StandInStore.ObjectDef o, Map<String, Object> json) throws RestError {
        Map<String, String> values = new LinkedHashMap<>();
        flatten(o, json, "", values);
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void flatten(StandInStore.ObjectDef o, Map<String, Object> json, String prefix, Map<String, String> into) throws RestError {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (e.getValue() instanceof Map) {
                flatten(o, (Map<String, Object>) e.getValue(), prefix + e.getKey() + ".", into);
            } else {
                StandInStore.FieldDef f = field(o, prefix + e.getKey());
                into.put(f.name, storeValue(f, e.getValue()));
            }
        }
    }

    private static void put(StandInStore.ObjectDef o, Map<String, String> record, Map<String, String> values, String now, boolean create) {
        for (Map.Entry<String, String> v : values.entrySet()) {
            if (v.getValue() == null) {
                record.remove(v.getKey());
            } else {
                record.put(v.getKey(), v.getValue());
            }
        }
        if (create && o.fields.containsKey("WHENCREATED")) {
            record.put("WHENCREATED", now);
        }
        if (o.fields.containsKey("WHENMODIFIED")) {
            record.put("WHENMODIFIED", now);
        }
    }

    /** The answer to a write: key, id, href (and ia::status of an update). */
    private static String written(StandInStore.ObjectDef o, Map<String, String> record, String status) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("key", record.get("RECORDNO"));
        if (!o.idField.isEmpty()) {
            out.put("id", record.get(o.idField));
        }
        out.put("href", "/" + restName(o) + "/" + record.get("RECORDNO"));
        if (status != null) {
            out.put("ia::status", status);
        }
        return Json.write(out);
    }

    /** A record as get-by-key gives it: groups and refs as nested objects, each list as the array of its records. */
    private static String nested(StandInStore.ObjectDef o, Map<String, String> record, StandInStore store) {
        Map<String, Object> out = nestedMap(o, record);
        for (Map.Entry<String, String[]> list : LISTS.getOrDefault(o.name, Map.of()).entrySet()) {
            StandInStore.ObjectDef child = store.objects.get(list.getValue()[0]);
            List<Object> items = new ArrayList<>();
            for (Map<String, String> r : child.records) {
                if (record.get(o.idField) != null && record.get(o.idField).equals(r.get(list.getValue()[1]))) {
                    items.add(nestedMap(child, r));
                }
            }
            out.put(list.getKey(), items);
        }
        return Json.write(out);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> nestedMap(StandInStore.ObjectDef o, Map<String, String> record) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (StandInStore.FieldDef f : o.fields.values()) {
            String[] parts = restField(o, f).split("\\.");
            Map<String, Object> holder = out;
            for (int i = 0; i < parts.length - 1; i++) {
                holder = (Map<String, Object>) holder.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
            }
            Object value = jsonValue(f, record.get(f.name));
            holder.put(parts[parts.length - 1], f.key && value != null ? value.toString() : value);
        }
        out.put("href", "/" + restName(o) + "/" + record.get("RECORDNO"));
        return out;
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader and writer: objects as maps, arrays as lists, numbers as BigDecimal. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) throws RestError {
            Json p = new Json(text == null ? "" : text);
            try {
                Object v = p.value();
                p.ws();
                if (p.i != p.s.length()) {
                    throw new RestError(400, "invalidJson", "Unexpected text after the JSON value at " + p.i);
                }
                return v;
            } catch (RuntimeException e) {
                throw new RestError(400, "invalidJson", "The body is not valid JSON: " + e.getMessage());
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() throws RestError {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new RestError(400, "invalidJson", "'}' expected at " + (i - 1));
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new RestError(400, "invalidJson", "']' expected at " + (i - 1));
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String lit : new String[] { "true", "false", "null" }) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return new BigDecimal(s.substring(start, i));
        }

        private void expect(char c) throws RestError {
            if (s.charAt(i++) != c) {
                throw new RestError(400, "invalidJson", "'" + c + "' expected at " + (i - 1));
            }
        }

        private String string() throws RestError {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            i++;
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        static String write(Object v) {
            if (v == null) {
                return "null";
            }
            if (v instanceof Map) {
                StringBuilder out = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(write(e.getValue()));
                }
                return out.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder out = new StringBuilder("[");
                for (Object item : (List<Object>) v) {
                    out.append(out.length() > 1 ? "," : "").append(write(item));
                }
                return out.append(']').toString();
            }
            if (v instanceof BigDecimal) {
                return ((BigDecimal) v).toPlainString();
            }
            if (v instanceof Boolean) {
                return v.toString();
            }
            return quote(v.toString());
        }

        static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }
    }
}
