/*
 * Implements ENDSWITH, returning 1 or 0 under the context's case sensitivity, or null when
 * checkArgs rejects the arguments.
 */
package BriteTix;

/** ENDSWITH(source, suffix): 1 if the source ends with the suffix, else 0. */
public class EndsWithFunction
  extends BuiltinFunction
{
  public EndsWithFunction()
  {
    super("ENDSWITH", 4, 2, 2);
  }
  
  @Override
  public Object evaluate(FunctionContext evalContext, Object[] args)
    throws Exception
  {
    if (!checkArgs(args, true)) {
      return null;
    }
    // Values that convert to null become "", so an empty suffix always gives 1.
    String source = ValueConverter.toStringValue(args[0], "");
    String remained = ValueConverter.toStringValue(args[1], "");
    if (evalContext.isCaseSensitive()) {
      return source.endsWith(remained) ? 1 : 0;
    }
    // Insensitive example: "Report.PDF" with ".pdf" gives 1 through the lower-case forms.
    boolean endsWith = source.toLowerCase().endsWith(remained.toLowerCase());
    endsWith = (endsWith) || (source.toUpperCase().endsWith(remained.toUpperCase()));
    
    return endsWith ? 1 : 0;
  }
}
