package BriteTix;

/** The current date and time of the machine (GETDATE). */
class DateEvaluator {
    public Object evaluate(EvalContext context, Object[] args) {
        return DateTime.now();
    }
}
