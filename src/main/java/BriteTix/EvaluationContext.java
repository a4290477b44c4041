package BriteTix;

/** The context a {@link ValueSource} is evaluated in: the statement's evaluation context ({@link EvalContext}). */
public interface EvaluationContext {
}
