package BriteTix;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One accepted socket read on its own thread. In line mode each line reaches handleData without
 * its line ending and with flush set, and the part of a line not yet ended reaches it with flush
 * unset; otherwise the bytes reach it as they arrive.
 */
abstract class SocketConnection implements Runnable {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    protected final int connectionId = nextId.getAndIncrement();
    private final Socket socket;
    private final Thread thread;
    private boolean lineMode = true;

    SocketConnection(Object owner, Socket socket, Object connector, String threadNameSuffix) {
        this.socket = socket;
        this.thread = new Thread(this, "SocketConnection-" + threadNameSuffix);
        this.thread.setDaemon(true);
    }

    public abstract void handleData(byte[] data, boolean flush);

    protected void setLineMode(boolean lineMode) {
        this.lineMode = lineMode;
    }

    /** Starts reading the socket. */
    public void start() {
        thread.start();
    }

    public void run() {
        byte[] buf = new byte[8192];
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int len;
            while ((len = in.read(buf)) > 0) {
                int pos = 0;
                while (pos < len) {
                    if (!lineMode) {
                        handleData(Arrays.copyOfRange(buf, pos, len), true);
                        break;
                    }
                    int end = pos;
                    while (end < len && buf[end] != '\n') {
                        end++;
                    }
                    if (end == len) {
                        handleData(Arrays.copyOfRange(buf, pos, len), false);
                        break;
                    }
                    int lineEnd = (end > pos && buf[end - 1] == '\r') ? end - 1 : end;
                    handleData(Arrays.copyOfRange(buf, pos, lineEnd), true);
                    pos = end + 1;
                }
            }
        } catch (IOException e) {
            // the peer went away: the connection ends
        }
    }
}
