/*
 * Defines SUM; evaluation returns the first operand unchanged, or null when there are none.
 */
package BriteTix;

public class SumFunction extends FunctionDefinition {
	public SumFunction(boolean hasAggregateSemantics) {
		super("SUM", -99, hasAggregateSemantics);
	}

	@Override
	public Object evaluate(EvalContext localContext, Object[] operands)
			throws Exception 
	{
		if (operands == null || operands.length <= 0){
			return null;
		}
		return operands[0];
	}

}
