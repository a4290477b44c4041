package BriteTix;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class FormatUtil {
    /** Appends the UTF-8 text of bytes[off, off + len). */
    static void decodeString(TextBuffer out, byte[] bytes, int off, int len) {
        out.append(new String(bytes, off, len, StandardCharsets.UTF_8));
    }

    /** The time an empty time value stands for: the epoch. */
    static long defaultTime() {
        return 0L;
    }

    /** Appends the time (milliseconds since the epoch) in the pattern, in UTC. */
    static void formatDate(long time, String pattern, TextBuffer out) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.append(format.format(new Date(time)));
    }

    /** Appends the first count bytes as upper-case hex. */
    static void appendHex(byte[] bytes, int count, TextBuffer out) {
        for (int i = 0; i < count && i < bytes.length; i++) {
            out.append(String.format("%02X", bytes[i] & 0xFF));
        }
    }
}
