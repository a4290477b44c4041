/*
 * Implements one-argument LOG10: a null argument yields null; otherwise the value is converted to
 * double and passed to Math.log10.
 */
package BriteTix;

public class Log10Function extends BaseFunction {
   public Log10Function() {
      super("LOG10", 8, 1, 1);
   }
   
   @Override
   public Object evaluate(EvalContext ctx, Object[] args) throws Exception
   {
      checkArguments(args); // Make sure types are correct
      if (isNull(args[0])) {
         return null;
      }

      return toResult(Math.log10(ValueConverter.toDouble(args[0], 1D )));
   }
}
