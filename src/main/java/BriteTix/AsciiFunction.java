/*
 * Function that returns the numeric code of its argument's first character, null for a null
 * argument and 0 for empty text.
 */
package BriteTix;

public class AsciiFunction extends BaseFunction {

	public AsciiFunction() {
		super("ASCII", 4, 1, 1);
	}

	@Override
	public Object call(EvalContext ctx, Object[] arguments) throws Exception {
		checkArguments(arguments);

		if (isNull(arguments[0])) {
			return null;
		}
		String c = ValueConverter.asString(arguments[0], "\0");		
		return (c.length() > 0) ? (int)c.charAt(0) : 0;
	}

}
