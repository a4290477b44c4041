package BriteTix;

import java.util.List;

/**
 * JSON_EXTRACT(json, path): the value at a path ("$.a.b[0]") of a JSON text, NULL when none stands there;
 * JSON_COUNT, JSON_SUM, JSON_MIN, JSON_MAX(json, path): the count, sum, least and greatest of the array there.
 */
public class JsonExpression extends FunctionExpression {
    public JsonExpression(FilterGroup function, String name, List<?> arguments) {
        super(function, name, arguments);
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        FunctionNames.checkCount(name, values, 2, 2);
        if (values[0] == null || values[1] == null) {
            return null;
        }
        JsonDocument doc = new JsonDocument(null, null);
        doc.input(ValueConverter.asString(values[0], ""));
        String path = toDocumentPath(ValueConverter.asString(values[1], ""));
        if (!doc.moveTo(path)) {
            return null;
        }
        if (name.equals("JSON_EXTRACT")) {
            return doc.getCurrentValue();
        }
        Object result = name.equals("JSON_COUNT") ? (Object) 0 : null;
        for (int i = 1; doc.moveTo(path + "/[" + i + "]"); i++) {
            Object item = ValueConverter.toNumber(doc.getCurrentValue(), 0);
            switch (name) {
                case "JSON_COUNT":
                    result = i;
                    break;
                case "JSON_SUM":
                    result = result == null ? item : ExpressionEvaluator.apply(OperatorType.PLUS, ValueFactory.create(result), ValueFactory.create(item)).getValue();
                    break;
                default:
                    int c = result == null ? 0 : ComparisonExpression.compare(item, result, ctx.getEvalContext());
                    result = result == null || (name.equals("JSON_MIN") ? c < 0 : c > 0) ? item : result;
            }
        }
        return result;
    }

    /** "$.a.b[0]" as the JsonDocument path "/json/a/b/[1]" (its array positions count from 1). */
    private static String toDocumentPath(String path) {
        StringBuilder sb = new StringBuilder("/json");
        for (String part : path.replaceFirst("^\\$", "").replace("[", ".[").split("\\.")) {
            if (part.startsWith("[") && part.endsWith("]")) {
                sb.append("/[").append(Integer.parseInt(part.substring(1, part.length() - 1)) + 1).append(']');
            } else if (!part.isEmpty()) {
                sb.append('/').append(part);
            }
        }
        return sb.toString();
    }
}
