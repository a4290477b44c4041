package BriteTix;

/** A function of any argument count; partial marks one stage of an aggregate evaluated in parts. */
public abstract class FunctionBase extends BaseFunction {
    private final boolean partial;

    protected FunctionBase(String name, int sqlType, boolean partial) {
        super(name, sqlType, 0, -1);
        this.partial = partial;
    }

    public boolean isPartial() {
        return partial;
    }
}
