package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ShellSessionTest {
    private static SshServer server;

    /**
     * The server's shell: asks for a second login (Login:, Password:), then gives the prompt
     * "srv$ " and runs "echo TEXT" and "term" (the pty's terminal type and size) until "exit".
     */
    static class TestShell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;
        private Environment env;

        public void setInputStream(InputStream in) {
            this.in = in;
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) {
            this.env = env;
            new Thread(this, "test-shell").start();
        }

        public void destroy(ChannelSession channel) {
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) {
                    return null;
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.UTF_8);
        }

        public void run() {
            try {
                write("Welcome\r\nLogin: ");
                String user = readLine();
                write("Password: ");
                String password = readLine();
                if (!"bob".equals(user) || !"secret".equals(password)) {
                    write("denied\r\n");
                    exit.onExit(1);
                    return;
                }
                String line;
                do {
                    write("srv$ ");
                    line = readLine();
                    if (line != null && line.startsWith("echo ")) {
                        write(line.substring(5) + "\r\n");
                    } else if ("term".equals(line)) {
                        write("TERM=" + env.getEnv().get(Environment.ENV_TERM) + " COLUMNS="
                            + env.getEnv().get(Environment.ENV_COLUMNS) + "\r\n");
                    }
                } while (line != null && !"exit".equals(line));
                exit.onExit(0);
            } catch (IOException e) {
                exit.onExit(2, e.getMessage());
            }
        }
    }

    static class Recorder implements ShellListener {
        final StringBuilder data = new StringBuilder();
        final List<String> errors = new ArrayList<>();

        public void onStatus(int code, String text) {
        }

        public void onError(int errno, String reason) {
            errors.add(errno + " " + reason);
        }

        public void onComplete(int errno, String reason) {
        }

        public void onRawData(byte[] bytes) {
        }

        public void onData(byte[] bytes) {
            data.append(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    @BeforeAll
    static void startServer() throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "pw".equals(password));
        server.setShellFactory(channel -> new TestShell());
        server.start();
    }

    @AfterAll
    static void stopServer() throws IOException {
        server.stop();
    }

    private static ShellSession session(Recorder recorder, String password) {
        ShellSession session = new ShellSession(recorder, null);
        session.setProperty("RemoteHost", "127.0.0.1");
        session.setProperty("RemotePort", String.valueOf(server.getPort()));
        session.setProperty("User", "alice");
        session.setProperty("Password", password);
        session.setProperty("Timeout", "10");
        session.setProperty("ExtraUserPrompt", "Login: ");
        session.setProperty("ExtraUser", "bob");
        session.setProperty("ExtraPasswordPrompt", "Password: ");
        session.setProperty("ExtraPassword", "secret");
        return session;
    }

    private static void pollUntil(ShellSession session, Recorder recorder, String expected) {
        while (!recorder.data.toString().contains(expected)) {
            session.pollInput();
        }
    }

    /** Exact prompt, prompt found after trimming trailing spaces, and a case-insensitive expression. */
    @ParameterizedTest
    @CsvSource({"ShellPrompt,srv$ ", "ShellPrompt,srv$", "ShellPromptExpression,SRV\\$\\s*$"})
    void logsInWaitsForPromptAndRunsCommand(String property, String prompt) {
        Recorder recorder = new Recorder();
        ShellSession session = session(recorder, "pw");
        session.setProperty(property, prompt);
        try {
            session.connect();
            assertTrue(recorder.data.toString().endsWith("Password: srv$ "), recorder.data.toString());
            session.sendBytes("term\n".getBytes(StandardCharsets.US_ASCII));
            pollUntil(session, recorder, "TERM=vt100 COLUMNS=80\r\n");
            session.sendBytes("echo hello there\n".getBytes(StandardCharsets.US_ASCII));
            pollUntil(session, recorder, "hello there\r\n");
        } finally {
            session.disconnect();
        }
    }

    @Test
    void wrongPasswordReachesListenerAsError() {
        Recorder recorder = new Recorder();
        ShellSession session = session(recorder, "wrong");
        session.setProperty("ShellPrompt", "srv$ ");
        CodecException e = assertThrows(CodecException.class, session::connect);
        assertEquals(SshProtocolSession.ERROR_CONNECT, e.getCode());
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.errors.get(0).startsWith(SshProtocolSession.ERROR_CONNECT + " "));
    }

    /** The prompt may arrive in pieces; lines already ended are dropped before the expression is tried. */
    @Test
    void promptMatchesOnlyTheLineNotYetEnded() {
        ShellSession plain = new ShellSession(null, null);
        plain.setProperty("ShellPrompt", "db>");
        plain.onData("welcome\r\nd".getBytes(StandardCharsets.US_ASCII));
        assertFalse(plain.promptReceived);
        plain.onData("b>  ".getBytes(StandardCharsets.US_ASCII));
        assertTrue(plain.promptReceived);

        ShellSession regex = new ShellSession(null, null);
        regex.setProperty("ShellPromptExpression", "^db>\\s*$");
        regex.onData("welcome\r\n".getBytes(StandardCharsets.US_ASCII));
        assertFalse(regex.promptReceived);
        regex.onData("DB> ".getBytes(StandardCharsets.US_ASCII));
        assertTrue(regex.promptReceived);
    }
}
