package BriteTix;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** A date and time of day (months 1-based), as the driver reads and writes them. */
public class DateTime {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM/dd/yyyy", "yyyy/MM/dd"};
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private LocalDateTime value;
    /** Set when the value is in the machine's zone rather than UTC. */
    private boolean local;

    public DateTime() {
        this(LocalDateTime.now());
        local = true;
    }

    private DateTime(LocalDateTime value) {
        this.value = value;
    }

    public DateTime(int year, int month, int day) {
        this(LocalDateTime.of(year, month, day, 0, 0));
    }

    /** The date and time a text gives; see parse. */
    public DateTime(String text) throws DataException {
        this(parse(text).value);
    }

    public static DateTime now() {
        return new DateTime();
    }

    public static DateTime parse(String text) throws DataException {
        return parse(text, false, true);
    }

    /**
     * Reads a date ("yyyy-MM-dd", "MM/dd/yyyy", "yyyy/MM/dd"), optionally followed by a time ("HH:mm[:ss[.fff]]",
     * after a space or a T); with a zone suffix (Z or +hh:mm) the value is taken as UTC unless keepZone is set.
     * Without allowTime a text with a time is refused.
     */
    public static DateTime parse(String text, boolean keepZone, boolean allowTime) throws DataException {
        String s = text == null ? "" : text.trim();
        try {
            int split = Math.max(s.indexOf('T'), s.indexOf(' '));
            String datePart = split > 0 ? s.substring(0, split) : s;
            String timePart = split > 0 ? s.substring(split + 1).trim() : "";
            if (!timePart.isEmpty() && !allowTime) {
                throw new DateTimeParseException("time not allowed", s, split);
            }
            LocalDate date = null;
            for (String format : DATE_FORMATS) {
                try {
                    date = LocalDate.parse(datePart, DateTimeFormatter.ofPattern(format));
                    break;
                } catch (DateTimeParseException e) {
                    // try the next form
                }
            }
            if (date == null) {
                throw new DateTimeParseException("not a date", s, 0);
            }
            LocalTime time = LocalTime.MIDNIGHT;
            if (!timePart.isEmpty()) {
                ZoneOffset offset = null;
                int zone = Math.max(timePart.indexOf('+'), timePart.indexOf('-'));
                if (timePart.endsWith("Z")) {
                    offset = ZoneOffset.UTC;
                    timePart = timePart.substring(0, timePart.length() - 1);
                } else if (zone > 0) {
                    offset = ZoneOffset.of(timePart.substring(zone));
                    timePart = timePart.substring(0, zone);
                }
                time = LocalTime.parse(timePart);
                if (offset != null && !keepZone) {
                    LocalDateTime utc = LocalDateTime.of(date, time).atOffset(offset).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
                    return new DateTime(utc);
                }
            }
            return new DateTime(LocalDateTime.of(date, time));
        } catch (java.time.DateTimeException e) {
            throw new ServiceException(ErrorCategory.DATA_SOURCE, 0, "Invalid date/time value: " + text, e);
        }
    }

    /** Reads a text in a java.time pattern (an offset in it taken to UTC); a text in another form is read by parse. */
    public static DateTime parseExact(String text, String pattern) throws DataException {
        try {
            java.time.temporal.TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern).parse(text.trim());
            LocalDateTime local = LocalDateTime.from(parsed);
            if (parsed.isSupported(java.time.temporal.ChronoField.OFFSET_SECONDS)) {
                local = local.atOffset(ZoneOffset.from(parsed)).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
            }
            return new DateTime(local);
        } catch (java.time.DateTimeException | NullPointerException e) {
            return parse(text);
        }
    }

    public static DateTime parseWithPattern(String text, String pattern) throws DataException {
        return parseExact(text, pattern);
    }

    /** The value in UTC: values are kept in UTC once read (a zone-less one is taken as UTC); a machine-zone one is shifted. */
    public DateTime toUtc() {
        if (local) {
            return new DateTime(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
        }
        return this;
    }

    /** This time, taken as UTC, in the machine's zone. */
    public DateTime toLocal() {
        return new DateTime(value.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
    }

    /** The value in a java.time pattern; an empty pattern gives the ISO form yyyy-MM-ddTHH:mm:ss. */
    public String format(String pattern) {
        return value.atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern(StringUtil.isEmpty(pattern) ? DEFAULT_FORMAT : pattern));
    }

    public String toDateString() {
        return format("yyyy-MM-dd");
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    @Override
    public String toString() {
        return format(kind == 2 ? "HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss.SSS");
    }

    // ---- the SQL functions' and date literals' members

    /** 2: a time of day alone (CURRENT_TIME); it is then written without its date. */
    private int kind;

    public DateTime(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000));
    }

    /** Milliseconds since 1970-01-01 UTC, in the machine's zone. */
    public DateTime(long millis) {
        this(fromMillis(millis, false).value);
        local = true;
    }

    public static DateTime fromMillis(long millis, boolean utc) {
        java.time.Instant instant = java.time.Instant.ofEpochMilli(millis);
        return new DateTime(LocalDateTime.ofInstant(instant, utc ? ZoneOffset.UTC : ZoneId.systemDefault()));
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getMillisecond() {
        return value.getNano() / 1000000;
    }

    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue();
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public java.sql.Timestamp getValue() {
        return java.sql.Timestamp.valueOf(value);
    }

    public java.sql.Timestamp toDate() {
        return getValue();
    }
}
