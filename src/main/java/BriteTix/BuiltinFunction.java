package BriteTix;

/** A function written against the FunctionContext view of the evaluation context. */
public abstract class BuiltinFunction extends BaseFunction {
    protected BuiltinFunction(String name, int sqlType, int minArgs, int maxArgs) {
        super(name, sqlType, minArgs, maxArgs);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        return evaluate((FunctionContext) ctx, args);
    }

    public abstract Object evaluate(FunctionContext ctx, Object[] args) throws Exception;
}
