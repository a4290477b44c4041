// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

/**
 * Row conditions of the stand-in, read from readByQuery's SQL-like query text or from the query
 * function's filter XML. A test answers TRUE, FALSE or null (unknown, SQL's three values).
 */
public final class Conditions {
    /** A condition on one record. */
    public interface Condition {
        Boolean test(Map<String, String> row);
    }

    private Conditions() {
    }

    static final Condition ALL = row -> Boolean.TRUE;

    // ---------------------------------------------------------------- comparisons on a field

    /** field op value, op one of = != < <= > >=; a null field value gives unknown. */
    static Condition compare(StandInStore.FieldDef f, String op, String value, boolean ignoreCase) throws GatewayError {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Comparable<Object> right = (Comparable) literal(f, value, ignoreCase);
        return row -> {
            String raw = row.get(f.name);
            if (raw == null)
                return null;
            int c = right.compareTo(f.value(raw, ignoreCase));
            switch (op) {
                case "=": return c == 0;
                case "!=": return c != 0;
                case "<": return c > 0;
                case "<=": return c >= 0;
                case ">": return c < 0;
                default: return c <= 0;
            }
        };
    }

    /** field [not] in (values): an OR of equalities, negated for NOT IN. */
    static Condition in(StandInStore.FieldDef f, List<String> values, boolean negate, boolean ignoreCase) throws GatewayError {
        List<Condition> equals = new ArrayList<>();
        for (String v : values)
            equals.add(compare(f, "=", v, ignoreCase));
        Condition any = join(equals, false);
        return negate ? not(any) : any;
    }

    /** field [not] like pattern, with % and _ as wildcards, on the text of the value. */
    static Condition like(StandInStore.FieldDef f, String pattern, boolean negate, boolean ignoreCase) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray())
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        Pattern p = Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
        return row -> {
            String raw = row.get(f.name);
            return raw == null ? null : p.matcher(raw).matches() != negate;
        };
    }

    static Condition isNull(StandInStore.FieldDef f, boolean negate) {
        return row -> (row.get(f.name) == null || row.get(f.name).isEmpty()) != negate;
    }

    static Condition not(Condition c) {
        return row -> {
            Boolean b = c.test(row);
            return b == null ? null : !b;
        };
    }

    /** AND (and=true) or OR of the parts, with SQL's unknown. */
    static Condition join(List<Condition> parts, boolean and) {
        return row -> {
            Boolean result = and;
            for (Condition c : parts) {
                Boolean b = c.test(row);
                if (b != null && b != and)
                    return b;
                if (b == null)
                    result = null;
            }
            return result;
        };
    }

    private static Comparable<?> literal(StandInStore.FieldDef f, String value, boolean ignoreCase) throws GatewayError {
        try {
            return f.value(value, ignoreCase);
        } catch (RuntimeException e) {
            throw GatewayError.of("PL04000055", "Invalid value '" + value + "' for field " + f.name + " of type " + f.type);
        }
    }

    // ---------------------------------------------------------------- readByQuery query text

    /**
     * Parses readByQuery's query text: comparisons (= != <> < <= > >=, [not] like, [not] in (..),
     * is [not] null) joined by and, or, not and parentheses. Empty text matches every record.
     */
    static Condition parseQuery(String text, StandInStore.ObjectDef object) throws GatewayError {
        if (text == null || text.trim().isEmpty())
            return ALL;
        QueryParser p = new QueryParser(text, object);
        Condition c = p.or();
        if (p.pos < p.tokens.size())
            throw p.error("Unexpected '" + p.tokens.get(p.pos) + "'");
        return c;
    }

    private static final class QueryParser {
        final List<String> tokens = new ArrayList<>();
        final String text;
        final StandInStore.ObjectDef object;
        int pos;

        QueryParser(String text, StandInStore.ObjectDef object) throws GatewayError {
            this.text = text;
            this.object = object;
            int i = 0;
            while (i < text.length()) {
                char ch = text.charAt(i);
                if (Character.isWhitespace(ch))
                    i++;
                else if (ch == '\'' || ch == '"') {
                    // A quoted value, kept with a leading quote mark; '' and \' stand for a quote.
                    StringBuilder v = new StringBuilder("'");
                    int j = i + 1;
                    for (; j < text.length(); j++) {
                        char c = text.charAt(j);
                        if (c == '\\' && j + 1 < text.length())
                            v.append(text.charAt(++j));
                        else if (c == ch && j + 1 < text.length() && text.charAt(j + 1) == ch)
                            v.append(text.charAt(++j));
                        else if (c == ch)
                            break;
                        else
                            v.append(c);
                    }
                    if (j >= text.length())
                        throw error("Unterminated string");
                    tokens.add(v.toString());
                    i = j + 1;
                } else if ("(),".indexOf(ch) >= 0)
                    tokens.add(String.valueOf(text.charAt(i++)));
                else if ("=<>!".indexOf(ch) >= 0) {
                    int j = i + 1;
                    while (j < text.length() && "=<>".indexOf(text.charAt(j)) >= 0)
                        j++;
                    tokens.add(text.substring(i, j));
                    i = j;
                } else {
                    int j = i;
                    while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "()',=<>!\"".indexOf(text.charAt(j)) < 0)
                        j++;
                    tokens.add(text.substring(i, j));
                    i = j;
                }
            }
        }

        GatewayError error(String what) {
            return GatewayError.of("PL04000055", "Invalid query: " + what + " in [" + text + "]");
        }

        boolean word(String w) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(w)) {
                pos++;
                return true;
            }
            return false;
        }

        String next(String expected) throws GatewayError {
            if (pos >= tokens.size())
                throw error("Missing " + expected);
            return tokens.get(pos++);
        }

        Condition or() throws GatewayError {
            List<Condition> parts = new ArrayList<>();
            parts.add(and());
            while (word("or"))
                parts.add(and());
            return parts.size() == 1 ? parts.get(0) : join(parts, false);
        }

        Condition and() throws GatewayError {
            List<Condition> parts = new ArrayList<>();
            parts.add(unary());
            while (word("and"))
                parts.add(unary());
            return parts.size() == 1 ? parts.get(0) : join(parts, true);
        }

        Condition unary() throws GatewayError {
            if (word("not"))
                return not(unary());
            if (word("(")) {
                Condition c = or();
                if (!word(")"))
                    throw error("Missing ')'");
                return c;
            }
            return comparison();
        }

        Condition comparison() throws GatewayError {
            String name = next("field name");
            if (name.startsWith("'") || "()".contains(name))
                throw error("Field name expected at '" + name + "'");
            StandInStore.FieldDef f = object.field(name);
            if (word("is")) {
                boolean negate = word("not");
                if (!word("null"))
                    throw error("NULL expected after IS");
                return isNull(f, negate);
            }
            boolean negate = word("not");
            if (word("like"))
                return like(f, value(), negate, false);
            if (word("in")) {
                if (!word("("))
                    throw error("'(' expected after IN");
                List<String> values = new ArrayList<>();
                do
                    values.add(value());
                while (word(","));
                if (!word(")"))
                    throw error("')' expected after the IN list");
                return in(f, values, negate, false);
            }
            if (negate)
                throw error("LIKE or IN expected after NOT");
            String op = next("operator");
            if (op.equals("<>"))
                op = "!=";
            if (!List.of("=", "!=", "<", "<=", ">", ">=").contains(op))
                throw error("Unknown operator '" + op + "'");
            String v = value();
            // readByQuery writes a STATUS as T (active) or F (inactive)
            if (f.name.equals("STATUS") && (v.equals("T") || v.equals("F")))
                v = v.equals("T") ? "active" : "inactive";
            return compare(f, op, v, false);
        }

        String value() throws GatewayError {
            String v = next("value");
            if (v.startsWith("'"))
                return v.substring(1);
            if ("(),".contains(v) || v.equalsIgnoreCase("null"))
                throw error("Value expected at '" + v + "'");
            return v;
        }
    }

    // ---------------------------------------------------------------- query function filter XML

    /**
     * Reads one filter element of the query function: and, or, equalto, notequalto, greaterthan,
     * greaterthanorequalto, lessthan, lessthanorequalto, like, notlike, in, notin, isnull,
     * isnotnull. A notequalto around other conditions (no field of its own) negates them.
     */
    static Condition parseFilter(Element e, StandInStore.ObjectDef object, boolean ignoreCase) throws GatewayError {
        String op = e.getTagName().toLowerCase(Locale.ROOT);
        if (op.equals("and") || op.equals("or") || op.equals("filter")
            || op.equals("notequalto") && IntacctStandIn.child(e, "field") == null) {
            List<Condition> parts = new ArrayList<>();
            for (Element c : IntacctStandIn.children(e, null))
                parts.add(parseFilter(c, object, ignoreCase));
            if (parts.isEmpty())
                throw GatewayError.of("PL04000055", "Empty <" + e.getTagName() + "> in filter");
            Condition c = parts.size() == 1 ? parts.get(0) : join(parts, !op.equals("or"));
            return op.equals("notequalto") ? not(c) : c;
        }
        Element field = IntacctStandIn.child(e, "field");
        if (field == null)
            throw GatewayError.of("PL04000055", "Missing <field> in <" + e.getTagName() + "> of the filter");
        StandInStore.FieldDef f = object.field(field.getTextContent());
        List<String> values = new ArrayList<>();
        for (Element v : IntacctStandIn.children(e, "value"))
            values.add(v.getTextContent());
        if (op.equals("isnull") || op.equals("isnotnull"))
            return isNull(f, op.equals("isnotnull"));
        if (values.isEmpty())
            throw GatewayError.of("PL04000055", "Missing <value> in <" + e.getTagName() + "> of the filter");
        // equalto/notequalto NULL are the null tests.
        if ((op.equals("equalto") || op.equals("notequalto")) && values.get(0).equals("NULL"))
            return isNull(f, op.equals("notequalto"));
        switch (op) {
            case "equalto": return compare(f, "=", values.get(0), ignoreCase);
            case "notequalto": return compare(f, "!=", values.get(0), ignoreCase);
            case "greaterthan": return compare(f, ">", values.get(0), ignoreCase);
            case "greaterthanorequalto": return compare(f, ">=", values.get(0), ignoreCase);
            case "lessthan": return compare(f, "<", values.get(0), ignoreCase);
            case "lessthanorequalto": return compare(f, "<=", values.get(0), ignoreCase);
            case "like": return like(f, values.get(0), false, ignoreCase);
            case "notlike": return like(f, values.get(0), true, ignoreCase);
            case "in": return in(f, values, false, ignoreCase);
            case "notin": return in(f, values, true, ignoreCase);
            default: throw GatewayError.of("PL04000055", "Unknown filter operator <" + e.getTagName() + ">");
        }
    }
}
