// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stand-in for the Intacct service, for the driver's tests and manual runs: one HTTP server on
 * 127.0.0.1 (JDK httpserver) serving the XML gateway at /ia/xml/xmlgw.phtml. It checks the sender
 * and the login (or session id) of every request against seed.xml and answers a wrong one with
 * the gateway's error shape; each function of the request is computed on the in-memory store
 * (see GatewayFunctions). Start: java -cp target/test-classes stubs.IntacctStandIn 8089
 */
public class IntacctStandIn {
    public static final String GATEWAY_PATH = "/ia/xml/xmlgw.phtml";

    private final HttpServer server;
    private final GatewayFunctions functions;
    private boolean verbose;

    private IntacctStandIn(HttpServer server, GatewayFunctions functions) {
        this.server = server;
        this.functions = functions;
    }

    /** Starts the stand-in on 127.0.0.1 at the port (0 = a free port), seeded from seed.xml. */
    public static IntacctStandIn start(int port) throws IOException {
        StandInStore store;
        try {
            store = StandInStore.load();
        } catch (Exception e) {
            throw new IOException("Cannot load the stand-in's seed.xml: " + e, e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        IntacctStandIn standIn = new IntacctStandIn(server, new GatewayFunctions(store));
        server.createContext(GATEWAY_PATH, standIn::handleGateway);
        server.createContext(RestEndpoints.PATH, new RestEndpoints(standIn.functions));
        server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + GATEWAY_PATH;
    }

    /** The functions, so later work can register more. */
    public GatewayFunctions getFunctions() {
        return functions;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        IntacctStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        standIn.verbose = true;
        StandInStore.Login l = standIn.functions.store.logins.get(0);
        System.out.println("Intacct stand-in listening on " + standIn.getUrl());
        System.out.println("Accepts CompanyID=" + l.company + ";User=" + l.user + ";Password=" + l.password
            + ";SenderID=" + l.sender + ";SenderPassword=" + l.senderPassword + " (stubs/stubs/seed.xml)");
    }

    // ---------------------------------------------------------------- the gateway

    private void handleGateway(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("xmlrequest="))
                body = URLDecoder.decode(body.substring(11), StandardCharsets.UTF_8);
            String[] answer;
            synchronized (functions) {
                answer = answer(body);
            }
            send(exchange, 200, answer[0], answer[1]);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Stand-in failure: " + e);
        }
    }

    /** Computes the answer to one gateway request: {content type, body}. */
    private String[] answer(String body) {
        Element request;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            request = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return xml(controlFailure("", "", new GatewayError("XL03000009", "The request is not well formed XML", String.valueOf(e.getMessage()), "")));
        }
        Element control = child(request, "control");
        Element operation = child(request, "operation");
        String senderId = text(control, "senderid");
        String controlId = text(control, "controlid");
        if (control == null || operation == null)
            return xml(controlFailure(senderId, controlId, GatewayError.of("XL03000009", "The request has no control or operation element")));

        // The sender (control/senderid and control/password) is checked first, then the login or session id.
        List<StandInStore.Login> logins = functions.store.logins;
        if (logins.stream().noneMatch(l -> l.sender.equals(senderId) && l.senderPassword.equals(text(control, "password"))))
            return xml(controlFailure(senderId, controlId, new GatewayError("XL03000006", "Incorrect Intacct XML Partner ID or password.",
                "The sender ID '" + senderId + "' or its password is not accepted.", "Check the sender ID and sender password.")));
        Element auth = child(operation, "authentication");
        Element login = child(auth, "login");
        String sessionId = text(auth, "sessionid").trim();
        StandInStore.Login user = logins.stream().filter(l -> login != null
            ? l.user.equalsIgnoreCase(text(login, "userid")) && l.company.equalsIgnoreCase(text(login, "companyid")) && l.password.equals(text(login, "password"))
            : !sessionId.isEmpty() && sessionId.equals(l.session)).findFirst().orElse(null);
        StringBuilder out = new StringBuilder(header("success", senderId, controlId)).append("<operation><authentication>");
        if (user == null) {
            out.append("<status>failure</status><userid>").append(escape(text(login, "userid"))).append("</userid><companyid>")
                .append(escape(text(login, "companyid"))).append("</companyid></authentication>");
            appendError(out, new GatewayError("XL03000006", "Sign-in information is incorrect",
                login != null ? "The user ID, company ID or password is not accepted." : "The session ID is not valid or has expired.",
                "Check the user ID, company ID and password."));
            return xml(out.append("</operation></response>").toString());
        }
        out.append("<status>success</status><userid>").append(escape(user.user)).append("</userid><companyid>")
            .append(escape(user.company)).append("</companyid><sessiontimestamp>").append(OffsetDateTime.now())
            .append("</sessiontimestamp></authentication>");

        List<Element> calls = new ArrayList<>();
        for (Element fn : children(child(operation, "content"), "function"))
            if (!children(fn, null).isEmpty())
                calls.add(fn);
        List<Object> results = run(calls, "true".equalsIgnoreCase(operation.getAttribute("transaction")),
            user.company.toLowerCase() + "|" + user.user.toLowerCase());
        // A single JSON answer is the bare array of its rows, as the gateway sends it.
        if (results.size() == 1 && results.get(0) instanceof GatewayFunctions.Data && ((GatewayFunctions.Data) results.get(0)).json)
            return new String[] { "application/json; charset=UTF-8", json((GatewayFunctions.Data) results.get(0)) };
        for (int i = 0; i < results.size(); i++) {
            out.append("<result><status>").append(results.get(i) instanceof GatewayError ? "failure" : "success")
                .append("</status><function>").append(escape(children(calls.get(i), null).get(0).getTagName()))
                .append("</function><controlid>").append(escape(calls.get(i).getAttribute("controlid"))).append("</controlid>");
            if (results.get(i) instanceof GatewayError)
                appendError(out, (GatewayError) results.get(i));
            else
                appendData(out, (GatewayFunctions.Data) results.get(i));
            out.append("</result>");
        }
        return xml(out.append("</operation></response>").toString());
    }

    /**
     * Runs each function element: a Data or a GatewayError per function. In a transaction one
     * failure puts the store back and fails them all.
     */
    private List<Object> run(List<Element> calls, boolean transaction, String session) {
        Map<String, List<Map<String, String>>> snapshot = transaction ? functions.store.snapshot() : null;
        List<Object> results = new ArrayList<>();
        boolean failed = false;
        for (Element fn : calls) {
            Element call = children(fn, null).get(0);
            GatewayFunctions.Function function = functions.get(call.getTagName());
            try {
                if (function == null)
                    throw GatewayError.of("XL03000009", "Unknown function <" + call.getTagName() + ">");
                results.add(function.run(call, session));
            } catch (GatewayError e) {
                results.add(e);
                failed = true;
            }
            if (verbose)
                System.out.println(call.getTagName() + " " + text(call, "object") + ": " + (failed && results.get(results.size() - 1) instanceof GatewayError
                    ? "failure, " + ((GatewayError) results.get(results.size() - 1)).getMessage() : "success"));
        }
        if (transaction && failed) {
            functions.store.restore(snapshot);
            for (int i = 0; i < results.size(); i++)
                if (!(results.get(i) instanceof GatewayError))
                    results.set(i, GatewayError.of("XL03000009", "The transaction was rolled back because another function failed"));
        }
        return results;
    }

    // ---------------------------------------------------------------- response writing

    private static String header(String status, String senderId, String controlId) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><control><status>" + status + "</status><senderid>"
            + escape(senderId) + "</senderid><controlid>" + escape(controlId)
            + "</controlid><uniqueid>false</uniqueid><dtdversion>3.0</dtdversion></control>";
    }

    private static String controlFailure(String senderId, String controlId, GatewayError error) {
        StringBuilder out = new StringBuilder(header("failure", senderId, controlId));
        appendError(out, error);
        return out.append("</response>").toString();
    }

    private static void appendError(StringBuilder out, GatewayError e) {
        out.append("<errormessage><error><errorno>").append(escape(e.errorNo)).append("</errorno><description>")
            .append(escape(e.getMessage())).append("</description><description2>").append(escape(e.description2))
            .append("</description2><correction>").append(escape(e.correction)).append("</correction></error></errormessage>");
    }

    private static void appendData(StringBuilder out, GatewayFunctions.Data d) {
        if (d.before != null)
            out.append(d.before);
        out.append("<data");
        for (Map.Entry<String, String> a : d.attrs.entrySet())
            out.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        out.append('>');
        if (d.json)
            out.append(escape(json(d)));
        else if (d.xml != null)
            out.append(d.xml);
        else
            for (Map<String, String> row : d.rows) {
                out.append('<').append(d.rowTag).append('>');
                for (String f : d.fields)
                    out.append('<').append(f).append('>').append(escape(row.get(f))).append("</").append(f).append('>');
                out.append("</").append(d.rowTag).append('>');
            }
        out.append("</data>");
    }

    /** Rows as a JSON array of objects of text values (null where a field has no value). */
    private static String json(GatewayFunctions.Data d) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : d.rows) {
            out.append(out.length() > 1 ? ",{" : "{");
            for (int i = 0; i < d.fields.size(); i++) {
                String v = row.get(d.fields.get(i));
                out.append(i > 0 ? "," : "").append(jsonString(d.fields.get(i))).append(':').append(v == null ? "null" : jsonString(v));
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    private static String jsonString(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }

    private static String[] xml(String body) {
        return new String[] { "text/xml; charset=UTF-8", body };
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- DOM helpers (tag names without regard to case)

    /** The child elements of e named name (any name when null); none when e is null. */
    static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equalsIgnoreCase(name)))
                list.add((Element) n);
        return list;
    }

    static Element child(Element e, String name) {
        List<Element> list = children(e, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The text of the named child, or "" when there is none. */
    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? "" : c.getTextContent();
    }

    static String escape(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
