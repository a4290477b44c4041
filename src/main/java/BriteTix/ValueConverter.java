package BriteTix;

import java.math.BigDecimal;
import java.sql.Types;

/** Converts the values of the local evaluation between Java types and SQL types. */
public class ValueConverter {
    private static final ThreadLocal<ResultSink> CURRENT = new ThreadLocal<>();

    /** The table whose rows a statement being planned on this thread reads, or null. */
    public static ResultSink current() {
        return CURRENT.get();
    }

    static void setCurrent(ResultSink table) {
        CURRENT.set(table);
    }

    /** The value as text: dates as DateTime writes them, binary as hex, decimals without exponent. */
    public static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof java.sql.Timestamp) {
            return DateTime.fromMillis(((java.sql.Timestamp) value).getTime(), false).toString();
        }
        return value.toString();
    }

    public static String toStringValue(Object value, String defaultValue) {
        return asString(value, defaultValue);
    }

    public static double toDouble(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A number without a fraction as an Integer or Long where it fits, else as it is. */
    public static Object toNumber(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        BigDecimal d = toDecimal(value);
        if (d == null) {
            return defaultValue;
        }
        try {
            long l = d.longValueExact();
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (ArithmeticException e) {
            return value instanceof Number ? value : d;
        }
    }

    /** The integer a value holds; null gives the default, a text that is no integer throws. */
    public static int asInt(Object value, int defaultValue) {
        return value == null ? defaultValue : Math.toIntExact(asLong(value, defaultValue));
    }

    public static long asLong(Object value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    /** A value as a date; a text that is no date throws. */
    public static DateTime asDate(Object value, DateTime defaultValue) throws DataException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof DateTime) {
            return (DateTime) value;
        }
        if (value instanceof java.util.Date) {
            return DateTime.fromMillis(((java.util.Date) value).getTime(), false);
        }
        return DateTime.parse(value.toString());
    }

    /** The value as a BigDecimal, null when it is no number. */
    static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return value == null ? null : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value in a java.sql.Types type (CAST, and the type a result is asked in); null stays null. */
    public static Object convert(Object value, int sqlType, String format, Object unused) throws DataException {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                return value instanceof DateTime && !StringUtil.isEmpty(format) ? ((DateTime) value).format(format) : asString(value, null);
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return (int) number(value).longValue();
            case Types.BIGINT:
                return number(value).longValue();
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return number(value).doubleValue();
            case Types.DECIMAL: case Types.NUMERIC:
                return number(value);
            case Types.BIT: case Types.BOOLEAN: {
                String text = value instanceof String ? ((String) value).trim() : null;
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                    return Boolean.valueOf(text);
                }
                return value instanceof Boolean ? value : number(value).signum() != 0;
            }
            case Types.DATE: {
                DateTime d = asDate(value, null);
                return new DateTime(d.getYear(), d.getMonth(), d.getDay());
            }
            case Types.TIMESTAMP:
                return asDate(value, null);
            default:
                return value;
        }
    }

    private static BigDecimal number(Object value) throws DataException {
        BigDecimal d = toDecimal(value);
        if (d == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Conversion failed for the value ''{0}''.", asString(value, ""));
        }
        return d;
    }
}
