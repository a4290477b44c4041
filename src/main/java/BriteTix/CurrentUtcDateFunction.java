package BriteTix;

/** The current date and time in UTC. */
class CurrentUtcDateFunction extends BaseFunction {
    CurrentUtcDateFunction() {
        super("GETUTCDATE", 93, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) {
        return DateTime.fromMillis(System.currentTimeMillis(), true);
    }
}
