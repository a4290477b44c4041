/*
 * Implements the one-argument HEX expression function, which turns a number into the hex of its
 * long value, or a string into the joined hex codes of its characters. The result is uppercased,
 * and any other argument type raises a localized error.
 */
package BriteTix;

import java.math.BigDecimal;

public class HexFunction extends BaseFunction {

    public HexFunction() {
        super("HEX", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        // When checkArguments rejects the arguments, the function yields null instead of throwing.
        if (!checkArguments(args, true)) {
            return null;
        } else {
            String result = "";
            Object arg = args[0];
            if (arg instanceof Short || arg instanceof Long || arg instanceof Integer || arg instanceof Double || arg instanceof Float || arg instanceof BigDecimal || arg instanceof Byte) {
                // Long.toHexString uses two's complement, so 255 gives FF but -1 gives sixteen F
                // digits.
                result = Long.toHexString(ValueConverter.asLong(arg, 0L));
            } else {
                if (!(arg instanceof String)) {
                    throw ErrorFactory.create("Function", ErrorFactory.localize("The parameter is not a valid value."), new Object[0]);
                }
                String s = ValueConverter.asString(arg, (String) null);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Codes are not padded, so widths vary: 'A' gives 41 but a tab gives 9.
                    sb.append(Integer.toHexString((int) s.charAt(i)));
                }
                result = sb.toString();
            }
            return result.toUpperCase();
        }
    }
}
