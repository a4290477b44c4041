package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReflectionAndLogTest {
    public static class UserLog {
        final List<String> lines = new ArrayList<>();

        public void writeLog(int level, String message) {
            lines.add(level + ":" + message);
        }
    }

    public static class Factory {
        public Object create(Map values) {
            values.put("x", "y");
            return values.get("name");
        }
    }

    @Test
    void logWriterAndMapInvokerCallTheUsersMethods() throws Exception {
        UserLog log = new UserLog();
        new LogWriter(log).writeLog(3, "hello");
        assertEquals(List.of("3:hello"), log.lines);
        assertThrows(NoSuchMethodException.class, () -> new LogWriter(new Object()));

        Map<String, String> values = new HashMap<>(Map.of("name", "n"));
        // the target gets a read-only view: what it throws comes out as it is
        assertThrows(UnsupportedOperationException.class, () -> new ReflectiveMapInvoker(new Factory()).invoke(values));
        assertEquals(Map.of("name", "n"), values);
    }

    @Test
    void errorLogListenerLogsToItsOwnersLogger() {
        List<String> logged = new ArrayList<>();
        Logger logger = new Logger() {
            public int getLevel() { return 1; }
            public boolean isEnabled(int level, LogCategory category) { return true; }
            public void log(int level, LogCategory category, LogMessage message) {}
            public void logFormatted(int level, LogCategory category, String message, Object... arguments) {
                logged.add(level + " " + java.text.MessageFormat.format(message, arguments));
            }
            public void logError(int level, LogCategory category, Throwable error) {}
        };
        new ErrorLogListener(new ConnectionHost(logger, "c1")).onError(new Exception("boom"));
        new ErrorLogListener(new ConnectionHost(logger, null)).onError(new Exception("bang"));
        assertEquals(List.of("1 [c1] error: boom", "1 [] error: bang"), logged);
        NoOpLogger.getInstance().log("c1", "error", "dropped");
    }
}
