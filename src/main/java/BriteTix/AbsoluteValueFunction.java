/*
 * Implements the ABS expression function: after the argument check, a null argument gives null,
 * and Integer, Double, BigDecimal, Long and Float values keep their own type.
 */
package BriteTix;

import java.math.BigDecimal;

public class AbsoluteValueFunction extends BaseFunction
{
  public AbsoluteValueFunction()
  {
    super("ABS", -99, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext ctx, Object[] params) throws Exception
  {
    checkArguments(params);
    if(isNull(params[0]))
      return null;
    Object val = params[0];
    if(val instanceof Integer)
      return Math.abs((Integer)val);
    if(val instanceof Double)
      return Math.abs((Double)val);
    if(val instanceof BigDecimal)
      return ((BigDecimal)val).abs();
    if(val instanceof Long)
      return Math.abs((Long)val);
    if(val instanceof Float)
      return Math.abs((Float)val);
    return Math.abs(Double.valueOf(ValueConverter.toDouble(params[0], 0.0)).doubleValue());
  }

}
