package BriteTix;

import java.math.BigDecimal;

/**
 * Parses the text EXPR evaluates: numbers, quoted texts, parentheses, unary minus and the operators
 * * / % (first), then + - || &amp;. Errors carry the 1-based position of the text they stop at.
 */
public class ExpressionParser {
    /** A parsed expression. */
    public interface Node {
        Object evaluate(Object variables) throws Exception;
    }

    private final String text;
    private int pos;

    private ExpressionParser(String text) {
        this.text = text;
    }

    public static Node parse(String text) throws EvaluationException {
        ExpressionParser p = new ExpressionParser(text);
        Node node = p.sum();
        p.skip();
        if (p.pos < text.length()) {
            throw new EvaluationException(p.pos + 1, "Unexpected '" + text.charAt(p.pos) + "'");
        }
        return node;
    }

    private Node sum() throws EvaluationException {
        Node left = product();
        while (true) {
            OperatorType op = skip("||") ? OperatorType.CONCAT : skip("+") ? OperatorType.PLUS
                : skip("-") ? OperatorType.MINUS : skip("&") ? OperatorType.BitwiseAND : null;
            if (op == null) {
                return left;
            }
            left = binary(op, left, product());
        }
    }

    private Node product() throws EvaluationException {
        Node left = unary();
        while (true) {
            OperatorType op = skip("*") ? OperatorType.MULTIPLY : skip("/") ? OperatorType.DIVIDE
                : skip("%") ? OperatorType.MODULUS : null;
            if (op == null) {
                return left;
            }
            left = binary(op, left, unary());
        }
    }

    private Node unary() throws EvaluationException {
        if (skip("-")) {
            return binary(OperatorType.MINUS, v -> 0, unary());
        }
        if (skip("(")) {
            Node inner = sum();
            if (!skip(")")) {
                throw new EvaluationException(pos + 1, "')' expected");
            }
            return inner;
        }
        skip();
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '\'') {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (++pos >= text.length()) {
                    throw new EvaluationException(start + 1, "Unterminated text");
                }
                if (text.charAt(pos) == '\'') {
                    if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
                        pos++;
                    } else {
                        pos++;
                        String s = sb.toString();
                        return v -> s;
                    }
                }
                sb.append(text.charAt(pos));
            }
        }
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new EvaluationException(pos + 1, pos < text.length() ? "Unexpected '" + text.charAt(pos) + "'" : "A value is expected");
        }
        try {
            String digits = text.substring(start, pos);
            Object number = digits.contains(".") ? new BigDecimal(digits) : ValueConverter.toNumber(new BigDecimal(digits), 0);
            return v -> number;
        } catch (NumberFormatException e) {
            throw new EvaluationException(start + 1, "Invalid number");
        }
    }

    private static Node binary(OperatorType op, Node left, Node right) {
        return v -> ExpressionEvaluator.apply(op, ValueFactory.create(left.evaluate(v)), ValueFactory.create(right.evaluate(v))).getValue();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean skip(String token) {
        skip();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }
}
