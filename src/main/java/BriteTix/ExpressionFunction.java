/*
 * EXPR function taking one to three arguments. With three, the first is an operator symbol applied
 * to the other two as typed values. With fewer, a string first argument is parsed and evaluated as
 * an expression, and any other first value is returned as is. The result is finally converted to
 * the context's target type and format when settings exist.
 */
package BriteTix;

public class ExpressionFunction extends BaseFunction
{
	public ExpressionFunction()
	{
		this(false);
	}
	
	public ExpressionFunction(boolean a_passThrough)
	{
		super("EXPR", -99, 1, 3);
		m_passThrough = a_passThrough;
	}
	
	public boolean isPassThrough()
	{
		return m_passThrough;
	}
	
	/**
	 * Matches seven operator symbols exactly; anything else, including an empty string, raises an
	 * invalid-syntax error.
	 */
	public static OperatorType toOperator(String a_operatorText) throws Exception
	{
		if(a_operatorText.equals("||"))
			return OperatorType.CONCAT;
		if(a_operatorText.equals("+"))
			return OperatorType.PLUS;
		if(a_operatorText.equals("-"))
			return OperatorType.MINUS;
		if(a_operatorText.equals("*"))
			return OperatorType.MULTIPLY;
		if(a_operatorText.equals("/"))
			return OperatorType.DIVIDE;
		if(a_operatorText.equals("%"))
			return OperatorType.MODULUS;
		if(a_operatorText.equals("&"))
			return OperatorType.BitwiseAND;
		
		throw ErrorFactory.createException("Function", 
			ErrorFactory.formatMessage("Invalid expression syntax {0}.", new Object[]{a_operatorText}), new Object[0]);
	}
	
	public Object evaluate(EvalContext a_context, Object[] a_values) throws Exception
	{
		validateArgs(a_values);
		Object result = null;
		if(a_values.length == 3)
		{
			// A null operator argument becomes an empty string and so fails in toOperator.
			OperatorType oper = toOperator(a_values[0] != null ? (a_values[0] + "") : "");
			TypedValue left = null, right = null;
			// Null operands become NULL-typed values so the evaluator always receives a typed
			// operand.
			if(isNull(a_values[1]))
				left = new TypedValue(DataTypes.NULL, null);
			else
				left = ValueFactory.create(a_values[1]);
			if(isNull(a_values[2]))
				right = new TypedValue(DataTypes.NULL, null);
			else
				right = ValueFactory.create(a_values[2]);
			right = ExpressionEvaluator.apply(oper, left, right);
			// A NULL-typed outcome is returned as a Java null.
			if(right.getType() == DataTypes.NULL)
				result = null;
			else
				result = right.getValue();
		}
		else if(a_values[0] instanceof String)
		{
			String expression = (String)a_values[0];
			String expr = expression;
			// Null or empty expressions are returned unchanged without parsing.
			if(StringUtil.isNullOrEmpty(expr))
				result = expr;
			else
			{
				try
				{
					result = ExpressionParser.parse(expr).evaluate(null);
				}
				catch (EvaluationException expressionError)
				{
					expression = "";
					
					// this is a parse error update message appropriately
					if(expressionError.getPosition() > 0)
					{
						// For a positive error position the message shows the expression on its
						// own line with a caret beneath, e.g. position 3 puts two spaces before
						// the caret.
						expression += StringUtil.NEWLINE + expr + StringUtil.NEWLINE;
						for(int i = 0; i < expressionError.getPosition() - 1; i++)
							expression += " ";
						expression += "^";
					}
					
					throw ErrorFactory.createException("Function", 
						ErrorFactory.formatMessage("Invalid expression syntax {0}.", new Object[]{expression}), new Object[0]);
				}
			}
		}
		else
		{
			result = a_values[0];
		}
		// Conversion runs on every path, so the target type applies to operator, parsed and
		// passthrough results alike.
		EvalSettings settings = a_context.getSettings();
		if(settings != null)
			result = ValueConverter.convert(result, settings.targetType, settings.targetFormat, null);
		return result;
	}
	
	private boolean m_passThrough;
}
