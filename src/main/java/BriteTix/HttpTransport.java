package BriteTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request's body to the service (the URL connection property) and hands the answer to the request's
 * response reader, after checking it for the gateway's error reports.
 */
public class HttpTransport {
    private final QueryRequest query;
    private String body = "";
    private HttpURLConnection connection;

    public HttpTransport(QueryRequest query) {
        this.query = query;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    public void send(String method) throws ServiceException {
        Session settings = (Session) query.getAttribute("connection");
        ConnectionStartup.beforeFirstRequest(settings);
        String answer;
        try {
            connection = (HttpURLConnection) new URL(settings.get("URL")).openConnection();
            int timeout = settings.getInt("Timeout", 60) * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.toUpperCase());
            connection.setDoOutput(true);
            String contentType = query.getProperty("contenttype");
            connection.setRequestProperty("Content-Type", StringUtil.isEmpty(contentType) ? "application/xml" : contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = in == null ? "" : readAll(in);
            if (status >= 400 && !answer.trim().startsWith("<")) {
                throw new ServiceException(ErrorCategory.DATA_SOURCE, status, "HTTP " + status + ": " + answer, null);
            }
        } catch (IOException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "The request to " + settings.get("URL") + " failed: " + StringUtil.messageOf(e), e);
        }
        if (answer.trim().startsWith("<")) {
            // each function of a write answers a result of its own, read as a row (WriteStep)
            XmlResponseParser.checkErrors(answer, !StringUtil.contains(new String[] {"INSERT", "UPDATE", "DELETE"}, query.getProperty("operation"), true));
        }
        if (query.getReader() != null) {
            query.getReader().read(answer);
        }
    }

    public void close() {
        release();
    }

    public void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
