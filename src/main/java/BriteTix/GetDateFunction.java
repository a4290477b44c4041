/*
 * Defines GETDATE: each evaluation checks the arguments, then hands them to a new DateEvaluator.
 */
package BriteTix;

public class GetDateFunction extends BaseFunction {
	public GetDateFunction() {
		super("GETDATE", 0x5d, 0, 0);
	}

	@Override
	public Object evaluate(EvalContext context, Object args[]) throws Exception {
		validateArgs(args);
		DateEvaluator eval = new DateEvaluator();
		return eval.evaluate(context, args);
	}
}
