package BriteTix;

/**
 * A SQL function the driver evaluates itself: its name, the java.sql.Types code of its result (-99: the type of its
 * argument) and the bounds of its argument count (a negative maximum: no bound).
 */
public abstract class BaseFunction {
    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    protected BaseFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /** The value of the function for the argument values; the classes override this or call. */
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        return call(ctx, args);
    }

    public Object call(EvalContext ctx, Object[] args) throws Exception {
        throw ErrorFactory.create("Function", "The function {0} cannot be evaluated.", new Object[] { name });
    }

    /** Throws when the number of arguments is outside the function's bounds. */
    public void checkArguments(Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        if (count < minArgs || (maxArgs >= 0 && count > maxArgs)) {
            throw ErrorFactory.create("Function", "Wrong number of arguments for function {0}: {1} given, {2} to {3} expected.",
                new Object[] { name, count, minArgs, maxArgs < 0 ? "any" : maxArgs });
        }
    }

    /** The count check that, when soft, answers false instead of throwing. */
    public boolean checkArguments(Object[] args, boolean soft) throws Exception {
        try {
            checkArguments(args);
            return true;
        } catch (ServiceException e) {
            if (soft) {
                return false;
            }
            throw e;
        }
    }

    public void validateArguments(Object[] args) throws Exception {
        checkArguments(args);
    }

    public void validateArgs(Object[] args) throws Exception {
        checkArguments(args);
    }

    public void checkArgs(Object[] args) throws Exception {
        checkArguments(args);
    }

    public boolean checkArgs(Object[] args, boolean soft) throws Exception {
        return checkArguments(args, soft);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    protected Object toResult(double value) {
        return value;
    }

    protected boolean getBooleanOption(EvalSettings settings, PropertyKey key, boolean defaultValue) {
        return settings == null ? defaultValue : settings.getBoolean(key, defaultValue);
    }
}
