package BriteTix;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** The SQL functions the driver evaluates itself, by name (any case). */
public class FunctionNames {
    private static final Map<String, Supplier<BaseFunction>> FUNCTIONS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final String[] AGGREGATES = { "SUM", "COUNT", "COUNT_BIG", "AVG", "MIN", "MAX" };
    private static final String[] WINDOW_FUNCTIONS = { "ROW_NUMBER", "_ROW_NUMBER_" };
    /** The functions ExpressionConverter evaluates without a function class. */
    private static final String[] CONVERTED = { "CASE", "CAST", "GREATEST", "LEAST", "POWER", "ISNULL", "MOD", "NEGATE",
        "JSON_EXTRACT", "JSON_COUNT", "JSON_SUM", "JSON_MIN", "JSON_MAX" };
    private static final String[] STRING_FUNCTIONS = { "ASCII", "CHARINDEX", "CONTAINS", "ENDSWITH", "HEX", "LOCATE" };

    static {
        FUNCTIONS.put("ABS", AbsoluteValueFunction::new);
        FUNCTIONS.put("ASCII", AsciiFunction::new);
        FUNCTIONS.put("CEILING", CeilingFunction::new);
        FUNCTIONS.put("CHARINDEX", CharIndexFunction::new);
        FUNCTIONS.put("CONTAINS", ContainsFunction::new);
        FUNCTIONS.put("CURRENT_DATE", CurrentDateFunction::new);
        FUNCTIONS.put("CURRENT_TIME", CurrentTimeFunction::new);
        FUNCTIONS.put("ENDSWITH", EndsWithFunction::new);
        FUNCTIONS.put("EOMONTH", EomonthFunction::new);
        FUNCTIONS.put("EXPR", ExpressionFunction::new);
        FUNCTIONS.put("FILEMODIFIEDTIME", FileModifiedTimeFunction::new);
        FUNCTIONS.put("GETDATE", GetDateFunction::new);
        FUNCTIONS.put("GETUTCDATE", GetUtcDateFunction::new);
        FUNCTIONS.put("HASHBYTES", HashBytesFunction::new);
        FUNCTIONS.put("HEX", HexFunction::new);
        FUNCTIONS.put("LAST_WEEK", LastWeekFunction::new);
        FUNCTIONS.put("LOCATE", LocateFunction::new);
        FUNCTIONS.put("LOG10", Log10Function::new);
        FUNCTIONS.put("SUM", () -> new SumFunction(false));
        FUNCTIONS.put("COUNT_BIG", () -> new CountBigFunction(false));
    }

    /** A new instance of the function of this name, or null when the driver has none. */
    public static BaseFunction lookup(String name) {
        Supplier<BaseFunction> f = name == null ? null : FUNCTIONS.get(name);
        return f == null ? null : f.get();
    }

    public static boolean isAggregate(String name) {
        return StringUtil.inArray(AGGREGATES, name, true);
    }

    public static boolean isWindowFunction(String name) {
        return StringUtil.inArray(WINDOW_FUNCTIONS, name, true);
    }

    /** The names of the SQL functions the driver evaluates (DatabaseMetaData.getFunctions). */
    public static String[] getNames() {
        java.util.Set<String> names = new java.util.TreeSet<>(FUNCTIONS.keySet());
        names.addAll(java.util.Arrays.asList(AGGREGATES));
        names.addAll(java.util.Arrays.asList(CONVERTED));
        names.add("ROW_NUMBER");
        return names.toArray(new String[0]);
    }

    /** The string functions among them (DatabaseMetaData.getStringFunctions). */
    public static String[] getStringFunctionNames() {
        return STRING_FUNCTIONS.clone();
    }

    /** The argument count check of the functions ExpressionConverter evaluates itself. */
    static void checkCount(String name, Object[] args, int min, int max) throws DataException {
        if (args.length < min || args.length > max) {
            throw ErrorFactory.create("Function", "Wrong number of arguments for function {0}: {1} given, {2} to {3} expected.",
                new Object[] { name, args.length, min, max });
        }
    }
}
