package BriteTix;

/** The context a {@link ValueSource} is evaluated in: the statement's evaluation context ({@link EvalContext}). */
public interface EvaluationContext {
    /** The value slot of the index (an expression operator's value for the row). */
    Slot getSlot(int index);
}
