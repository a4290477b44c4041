package BriteTix;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Applies a binary operator with SQL's rules: NULL on either side gives NULL; + on a text that is no number
 * concatenates; whole numbers stay whole (division and remainder truncate), others are computed as decimals.
 */
public class ExpressionEvaluator {
    public static TypedValue apply(OperatorType op, TypedValue left, TypedValue right) throws DataException {
        if (left.getType() == DataTypes.NULL || right.getType() == DataTypes.NULL) {
            return new TypedValue(DataTypes.NULL, null);
        }
        BigDecimal a = ValueConverter.toDecimal(left.getValue());
        BigDecimal b = ValueConverter.toDecimal(right.getValue());
        if (op == OperatorType.CONCAT || (op == OperatorType.PLUS && (a == null || b == null)
            && (left.getType() == DataTypes.STRING || right.getType() == DataTypes.STRING))) {
            return new TypedValue(DataTypes.STRING, ValueConverter.asString(left.getValue(), "") + ValueConverter.asString(right.getValue(), ""));
        }
        if (a == null || b == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Operand ''{0}'' is not a number.", ValueConverter.asString(a == null ? left.getValue() : right.getValue(), ""));
        }
        boolean whole = isWhole(left.getValue()) && isWhole(right.getValue());
        if ((op == OperatorType.DIVIDE || op == OperatorType.MODULUS) && b.signum() == 0) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Divide by zero error encountered.");
        }
        BigDecimal r;
        switch (op) {
            case PLUS: r = a.add(b); break;
            case MINUS: r = a.subtract(b); break;
            case MULTIPLY: r = a.multiply(b); break;
            case DIVIDE: r = whole ? a.divideToIntegralValue(b) : a.divide(b, MathContext.DECIMAL64); break;
            case MODULUS: r = a.remainder(b); break;
            default: r = BigDecimal.valueOf(a.longValue() & b.longValue()); break;
        }
        if (left.getValue() instanceof Double || right.getValue() instanceof Double || left.getValue() instanceof Float || right.getValue() instanceof Float) {
            return new TypedValue(DataTypes.NUMBER, r.doubleValue());
        }
        return new TypedValue(DataTypes.NUMBER, whole ? ValueConverter.toNumber(r, 0) : r);
    }

    private static boolean isWhole(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
    }
}
