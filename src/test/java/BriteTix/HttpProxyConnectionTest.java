package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpProxyConnectionTest implements HttpRequestListener {
    private final BlockingQueue<List<Object>> requests = new LinkedBlockingQueue<>();
    private final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();
    private ServerSocket server;
    private volatile int accepted;

    @BeforeEach
    void listen() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    HttpProxyConnection connection = new HttpProxyConnection(this, socket, server, String.valueOf(++accepted));
                    sockets.put(connection.connectionId, socket);
                    connection.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterEach
    void close() throws IOException {
        server.close();
    }

    /** Takes the request and answers it, so that a client can send the next one on the connection. */
    @Override
    public void onRequest(int connectionId, String path, String body) {
        requests.add(List.of(connectionId, path, body));
        try {
            OutputStream out = sockets.get(connectionId).getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private List<Object> nextRequest() throws InterruptedException {
        List<Object> request = requests.poll(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the listener");
        }
        return request;
    }

    @Test
    void getAndPostFromHttpClient() throws Exception {
        HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        String base = "http://127.0.0.1:" + server.getLocalPort();
        HttpResponse<String> first = client.send(HttpRequest.newBuilder(URI.create(base + "/callback?code=abc")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals("ok", first.body());
        String json = "{\"name\": \"a body with spaces\", \"n\": 12}";
        client.send(HttpRequest.newBuilder(URI.create(base + "/submit")).POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        client.send(HttpRequest.newBuilder(URI.create(base + "/again")).build(), HttpResponse.BodyHandlers.ofString());

        List<Object> get = nextRequest();
        assertEquals("/callback?code=abc", get.get(1));
        assertEquals("", get.get(2));
        List<Object> post = nextRequest();
        assertEquals(json, post.get(2));
        List<Object> again = nextRequest();
        assertEquals("/again", again.get(1));
    }

    /** Headers split inside a line and a body in pieces still make one whole request each. */
    @Test
    void requestsSplitAcrossReadsAreJoined() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            String[] pieces = {"POST /p HTTP/1.1\r\nHost: x\r\nContent-Le", "ngth: 11\r\n\r\nhello", " worl", "d",
                "GET /pa", "th HTTP/1.1\r\n\r\n"};
            for (String piece : pieces) {
                out.write(piece.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(50);
            }
            assertEquals("hello world", nextRequest().get(2));
            assertEquals("/path", nextRequest().get(1));
        }
    }
}
