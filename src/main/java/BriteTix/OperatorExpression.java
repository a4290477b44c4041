package BriteTix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A comparison: one value with another, or a row of values with a list of rows (IN, NOT IN, IS [NOT] DISTINCT
 * FROM). A NULL operand makes the comparison NULL, except for IS, IS NOT and DISTINCT FROM.
 */
public class OperatorExpression extends ComparisonExpression {
    private final List<Expression> left;
    private final Operator op;
    private final List<List<Expression>> right;

    public OperatorExpression(Expression left, Operator op, Expression right) {
        this(List.of(left), op, List.of(List.of(right)));
    }

    public OperatorExpression(List<Expression> left, Operator op, List<List<Expression>> right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        List<Object> values = new ArrayList<>();
        for (Expression e : left) {
            values.add(e.evaluate(ctx));
        }
        switch (op) {
            case IN: case NOT_IN: {
                Boolean in = in(values, ctx);
                return in == null ? null : (Boolean) (in == (op == Operator.IN));
            }
            case DISTINCT_FROM: case NOT_DISTINCT_FROM: {
                Boolean same = Boolean.TRUE;
                List<Object> other = rows(ctx).get(0);
                for (int i = 0; i < values.size(); i++) {
                    Object a = values.get(i);
                    Object b = other.get(i);
                    if ((a == null) != (b == null) || (a != null && compare(a, b, ctx.getEvalContext()) != 0)) {
                        same = Boolean.FALSE;
                    }
                }
                return op == Operator.NOT_DISTINCT_FROM ? same : (Boolean) !same;
            }
            default:
                break;
        }
        Object a = values.get(0);
        Object b = right.get(0).get(0).evaluate(ctx);
        if (b instanceof CompiledCondition) {
            b = ((CompiledCondition) b).getValue();
        }
        if (op == Operator.IS || op == Operator.IS_NOT) {
            return (a == null) == (op == Operator.IS);
        }
        if (a == null || b == null) {
            return null;
        }
        if (op == Operator.LIKE) {
            return like(ValueConverter.asString(a, ""), ValueConverter.asString(b, ""), ctx.getEvalContext());
        }
        int c = compare(a, b, ctx.getEvalContext());
        switch (op) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case SMALLER: return c < 0;
            case SMALLER_EQUAL: return c <= 0;
            case BIGGER: return c > 0;
            case BIGGER_EQUAL: return c >= 0;
            default: return Boolean.FALSE;
        }
    }

    /** TRUE when a row of the list equals the values, NULL when none does but one compared with NULL, else FALSE. */
    private Boolean in(List<Object> values, RowContext ctx) throws Exception {
        boolean unknown = false;
        for (List<Object> row : rows(ctx)) {
            boolean equal = true;
            for (int i = 0; i < values.size() && equal; i++) {
                Object a = values.get(i);
                Object b = i < row.size() ? row.get(i) : null;
                if (a == null || b == null) {
                    unknown = true;
                    equal = false;
                } else {
                    equal = compare(a, b, ctx.getEvalContext()) == 0;
                }
            }
            if (equal) {
                return Boolean.TRUE;
            }
        }
        return unknown ? null : Boolean.FALSE;
    }

    /** The rows of the right side; a subquery (LazyCachedResult) gives one row per value it returned. */
    private List<List<Object>> rows(RowContext ctx) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        for (List<Expression> row : right) {
            if (row.size() == 1 && row.get(0) instanceof LazyCachedResult) {
                CompiledCondition values = ((LazyCachedResult) row.get(0)).evaluate(ctx);
                for (Object v : values.getValues()) {
                    rows.add(java.util.Collections.singletonList(v));
                }
                continue;
            }
            List<Object> values = new ArrayList<>();
            for (Expression e : row) {
                values.add(e.evaluate(ctx));
            }
            rows.add(values);
        }
        return rows;
    }

    /** LIKE with % (any text) and _ (one character). */
    static boolean like(String text, String pattern, EvalContext ctx) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        int flags = Pattern.DOTALL | (ctx == null || ctx.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }
}
