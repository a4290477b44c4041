package BriteTix;

import java.math.BigDecimal;

/** A condition: TRUE, FALSE or NULL (unknown); the value comparison of SQL. */
public abstract class ComparisonExpression implements Expression {
    /**
     * Compares two non-null values: as numbers when one is a number and the other reads as one, as dates when one
     * is a date, as booleans when one is a boolean, else as texts (ignoring case unless the context is case-sensitive).
     */
    static int compare(Object a, Object b, EvalContext ctx) throws DataException {
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = ValueConverter.toDecimal(a);
            BigDecimal y = ValueConverter.toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof DateTime || b instanceof DateTime || a instanceof java.util.Date || b instanceof java.util.Date) {
            return ValueConverter.asDate(a, null).toString().compareTo(ValueConverter.asDate(b, null).toString());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(new ResolvedValue(ValueType.STRING, a.toString()).asBoolean(false),
                new ResolvedValue(ValueType.STRING, b.toString()).asBoolean(false));
        }
        String s = ValueConverter.asString(a, "");
        String t = ValueConverter.asString(b, "");
        return ctx == null || ctx.isCaseSensitive() ? s.compareTo(t) : s.compareToIgnoreCase(t);
    }

    /** Whether a condition's value is TRUE. */
    static boolean isTrue(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && ValueConverter.toDouble(value, 0) != 0;
    }
}
