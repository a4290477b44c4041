/*
 * Implements CEILING: it validates the arguments, returns null for a null first argument, and
 * otherwise rounds its double value up and converts the result back to a number.
 */
package BriteTix;

public class CeilingFunction extends BaseFunction {

	public CeilingFunction() {
		super("CEILING", 4, 1, 255);
	}

	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		validateArguments(args);
		if (isNull(args[0]))
			return null;
		double x = ValueConverter.toDouble(args[0], 0.0);
		return ValueConverter.toNumber(Double.valueOf(Math.ceil(x)), 0);
	}

}
