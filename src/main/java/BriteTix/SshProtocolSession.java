package BriteTix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelListener;
import org.apache.sshd.common.channel.PtyMode;

/**
 * An SSH client session. Transport, key exchange, password authentication and channels are done
 * by Apache MINA SSHD. Data received on the channel is queued and handed, in the thread that calls
 * pollInput, to onRawData and then onData (without ANSI escape sequences when StripANSI is set).
 * Properties (RemoteHost, RemotePort, User, Password, Timeout in seconds, UpdateTerminalSize, and
 * those of the subclass) are read and written through getProperty/setProperty.
 */
public abstract class SshProtocolSession {
    protected static final byte[] EMPTY_BYTES = new byte[0];
    static final int ERROR_CONNECT = 1130;
    static final int ERROR_TIMEOUT = 301;
    static final int ERROR_CLOSED = 302;

    private static final byte[] CHANNEL_CLOSED = new byte[0];
    private static final Pattern ANSI_SEQUENCE = Pattern.compile("\u001B(\\[[0-?]*[ -/]*[@-~]|[@-Z\\\\-_])");

    protected final Object connectLock = new Object();
    protected ChannelShell channel;
    protected boolean promptReceived;
    protected boolean updateTerminalSize;
    protected String terminalType;
    protected int terminalColumns;
    protected int terminalRows;
    /** Width and height of the terminal in pixels. */
    protected int[] terminalPixels;
    /** The terminal modes in the SSH encoding: opcode byte, 32-bit value, ..., 0. */
    protected byte[] terminalModes;

    private String remoteHost;
    private int remotePort;
    private String user;
    private String password;
    private int timeout;
    private boolean stripAnsi;

    private SshClient client;
    private ClientSession session;
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    protected SshProtocolSession(Object connection, Object params) {
        setDefaults();
    }

    private void setDefaults() {
        remoteHost = "";
        remotePort = 22;
        user = "";
        password = "";
        timeout = 60;
        stripAnsi = false;
        terminalColumns = 80;
        terminalRows = 24;
        terminalPixels = new int[] {0, 0};
        terminalModes = EMPTY_BYTES;
    }

    public abstract void onStatus(int code, String text);

    public abstract void onError(int errno, String reason);

    public abstract void onComplete(int errno, String reason);

    public abstract void onRawData(byte[] data);

    public abstract void onData(byte[] data);

    /** The base session reports through the on... methods; a subclass takes its listener here. */
    public void setEventListener(Object obj) {
    }

    /** Closes any connection and returns every setting to its default. */
    public void reset() {
        disconnect();
        setDefaults();
    }

    public String getProperty(String name) {
        return handleProperty(new ConfigProperty(name, "", true));
    }

    public void setProperty(String name, String value) {
        handleProperty(new ConfigProperty(name, value, false));
    }

    protected String handleProperty(ConfigProperty property) {
        String val = "";
        if (property.nameIs("RemoteHost")) {
            if (property.isGet()) {
                val = remoteHost;
            } else {
                remoteHost = property.getValue();
            }
        } else if (property.nameIs("RemotePort")) {
            if (property.isGet()) {
                val = String.valueOf(remotePort);
            } else {
                remotePort = Integer.parseInt(property.getValue());
            }
        } else if (property.nameIs("User")) {
            if (property.isGet()) {
                val = user;
            } else {
                user = property.getValue();
            }
        } else if (property.nameIs("Password")) {
            if (!property.isGet()) {
                password = property.getValue();
            }
        } else if (property.nameIs("Timeout")) {
            if (property.isGet()) {
                val = String.valueOf(timeout);
            } else {
                timeout = Integer.parseInt(property.getValue());
            }
        } else if (property.nameIs("UpdateTerminalSize")) {
            if (property.isGet()) {
                val = updateTerminalSize ? "True" : "False";
            } else {
                updateTerminalSize = property.getBool();
            }
        } else {
            throw new CodecException("Unknown property: " + property.getName());
        }
        return val;
    }

    public boolean isStripAnsi() {
        return stripAnsi;
    }

    public void setStripAnsi(boolean stripAnsi) {
        this.stripAnsi = stripAnsi;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getLineEnding() {
        return "\n";
    }

    /** Connects, opens the shell and, when a prompt is set, waits for it. */
    public void connect() {
        connectSession();
    }

    /** Connects to RemoteHost and authenticates User with Password. */
    protected void connectSession() {
        disconnect();
        promptReceived = false;
        received.clear();
        try {
            onStatus(0, "Connecting to " + remoteHost + ":" + remotePort);
            client = SshClient.setUpDefaultClient();
            client.start();
            session = client.connect(user, remoteHost, remotePort).verify(timeout * 1000L).getSession();
            session.addPasswordIdentity(password);
            session.auth().verify(timeout * 1000L);
            onStatus(0, "Authenticated as " + user);
        } catch (IOException e) {
            onError(ERROR_CONNECT, e.getMessage());
            throw new CodecException(ERROR_CONNECT, e.getMessage());
        }
    }

    /** Creates a channel of the given type ("session" only); it opens with its first request. */
    protected ChannelShell openChannel(String type) {
        if (!"session".equals(type)) {
            throw new CodecException("Unsupported channel type: " + type);
        }
        try {
            ChannelShell shell = session.createShellChannel();
            shell.setUsePty(false);
            shell.setRedirectErrorStream(true);
            shell.setOut(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    received.add(Arrays.copyOfRange(b, off, off + len));
                }
            });
            shell.addChannelListener(new ChannelListener() {
                @Override
                public void channelClosed(Channel closed, Throwable reason) {
                    received.add(CHANNEL_CLOSED);
                }
            });
            return shell;
        } catch (IOException e) {
            throw new CodecException(ERROR_CONNECT, e.getMessage());
        }
    }

    /** Asks for a pseudo terminal; modes is the SSH encoding of the terminal modes, one char a byte. */
    protected void requestPty(ChannelShell shell, String type, int columns, int rows, int[] pixels, String modes) {
        Map<PtyMode, Integer> ptyModes = new EnumMap<>(PtyMode.class);
        for (int i = 0; i + 4 < modes.length() && modes.charAt(i) != 0; i += 5) {
            int value = (modes.charAt(i + 1) << 24) | (modes.charAt(i + 2) << 16) | (modes.charAt(i + 3) << 8) | modes.charAt(i + 4);
            ptyModes.put(PtyMode.fromInt(modes.charAt(i)), value);
        }
        shell.setUsePty(true);
        shell.setPtyType(type);
        shell.setPtyColumns(columns);
        shell.setPtyLines(rows);
        shell.setPtyWidth(pixels[0]);
        shell.setPtyHeight(pixels[1]);
        shell.setPtyModes(ptyModes);
    }

    /** Sends a channel request; "shell" opens the channel with the shell (after its pty request). */
    protected void sendChannelRequest(ChannelShell shell, String request, String data) {
        if (!"shell".equals(request)) {
            throw new CodecException("Unsupported channel request: " + request);
        }
        try {
            shell.open().verify(timeout * 1000L);
        } catch (IOException e) {
            onError(ERROR_CONNECT, e.getMessage());
            throw new CodecException(ERROR_CONNECT, e.getMessage());
        }
    }

    protected void sendWindowChange(ChannelShell shell, int columns, int rows, int[] pixels) {
        try {
            shell.sendWindowChange(columns, rows, pixels[1], pixels[0]);
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    /**
     * Waits up to Timeout seconds for data from the channel and hands what came to onRawData and
     * onData. A closed channel reaches onComplete and ends with an error, as does the timeout.
     */
    public void pollInput() {
        byte[] data;
        try {
            data = received.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CodecException(e);
        }
        if (data == null) {
            throw new CodecException(ERROR_TIMEOUT, "Timeout: no data from the server");
        }
        if (data == CHANNEL_CLOSED) {
            onComplete(0, "Channel closed");
            throw new CodecException(ERROR_CLOSED, "The channel is closed");
        }
        onRawData(data);
        if (stripAnsi) {
            data = ByteStrings.toBytes(ANSI_SEQUENCE.matcher(ByteStrings.toText(data)).replaceAll(""));
        }
        onData(data);
    }

    /** Ends a connect: reports the open shell, or releases what a failed connect left. */
    protected void finishConnect() {
        if (channel != null && channel.isOpen()) {
            onStatus(0, "Connected");
        } else {
            disconnect();
        }
    }

    /** Sends bytes to the shell. */
    public void sendBytes(byte[] data) {
        try {
            OutputStream out = channel.getInvertedIn();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            onError(ERROR_CLOSED, e.getMessage());
            throw new CodecException(ERROR_CLOSED, e.getMessage());
        }
    }

    public void disconnect() {
        if (client != null) {
            client.stop(); // closes its sessions and their channels
        }
        client = null;
        session = null;
        channel = null;
    }
}
