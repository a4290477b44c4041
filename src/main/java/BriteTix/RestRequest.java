package BriteTix;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * One REST request: the method to the connector's URL with the JSON body, carrying the login of the User and
 * Password settings as HTTP Basic authentication. A 2xx answer goes to the reader; any other fails with the
 * service's message, read at the connector's error paths.
 */
public class RestRequest {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final Connector connector;
    private final ResponseReader reader;
    private String body;
    private String response;

    public RestRequest(Connector connector, ResponseReader reader, String body) {
        this.connector = connector;
        this.reader = reader;
        this.body = body;
    }

    public RestRequest(Connector connector, ResponseReader reader) {
        this(connector, reader, "");
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The body of the last answer (also of a failed one). */
    public String getResponse() {
        return response;
    }

    public void execute(String method) throws DataException {
        send(method);
    }

    /** Deletes what the connector's URL names. */
    public void execute() throws DataException {
        send("DELETE");
    }

    public void send(String method) throws DataException {
        Session session = connector.getSession();
        String login = StringUtil.defaultIfNull(session.get("User"), "") + ":" + StringUtil.defaultIfNull(session.get("Password"), "");
        HttpRequest.BodyPublisher publisher = StringUtil.isEmpty(body)
            ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8);
        HttpResponse<String> answer;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(connector.getUrl()))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .method(method, publisher)
                .build();
            answer = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The REST request to " + connector.getUrl() + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The REST request was interrupted.", e);
        }
        response = answer.body();
        if (answer.statusCode() / 100 != 2) {
            DataException error = parseError(response, "json", connector);
            throw new ServiceException(ErrorCategory.DATA_SOURCE, answer.statusCode(),
                (error != null ? error.getMessage() : StringUtil.defaultIfNull(response, "")) + " (HTTP " + answer.statusCode() + ")", null);
        }
        if (reader != null) {
            reader.read(response);
        }
    }

    /** The service's error in a response, read at the connector's error paths; null when there is none. */
    public static DataException parseError(String response, String format, Connector connector) {
        if (StringUtil.isEmpty(response) || !"json".equalsIgnoreCase(format)) {
            return null;
        }
        JsonParser.Node root;
        try {
            root = ResponseReader.parseJson(response);
        } catch (ServiceException e) {
            return null;
        }
        String message = firstAt(root, connector.getOption("errormessagepath"));
        if (message == null) {
            return null;
        }
        String code = firstAt(root, connector.getOption("errorcodepath"));
        return new ServiceException(ErrorCategory.DATA_SOURCE, 0, code == null ? message : code + ": " + message, null);
    }

    /** The values at the first of the paths that holds any ("[]" stands for every element of an array), joined. */
    private static String firstAt(JsonParser.Node root, String[] paths) {
        if (paths == null) {
            return null;
        }
        for (String path : paths) {
            List<JsonParser.Node> nodes = new ArrayList<>();
            collect(root, ResponseReader.relative(path, "json"), nodes);
            List<String> values = new ArrayList<>();
            for (JsonParser.Node node : nodes) {
                String value = ResponseReader.valueOf(node);
                if (!StringUtil.isEmpty(value)) {
                    values.add(value);
                }
            }
            if (!values.isEmpty()) {
                return String.join("; ", values);
            }
        }
        return null;
    }

    private static void collect(JsonParser.Node node, String path, List<JsonParser.Node> into) {
        int split = path.indexOf("[]");
        if (split < 0) {
            JsonParser.Node found = ResponseReader.find(node, path);
            if (found != null) {
                into.add(found);
            }
            return;
        }
        JsonParser.Node array = ResponseReader.find(node, StringUtil.trimEnd(path.substring(0, split), '/'));
        if (array == null || array.getType() != JsonParser.Node.ARRAY) {
            return;
        }
        String rest = path.substring(split + 2);
        while (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        for (JsonParser.Node item : array.getChildren()) {
            collect(item, rest, into);
        }
    }
}
