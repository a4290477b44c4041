/*
 * Implements CONTAINS: both arguments are turned into strings, the search uses the context's case
 * sensitivity, and the result is 1 or 0, or null when checkArgs rejects the arguments.
 */
package BriteTix;

/** CONTAINS(text, search): 1 if the text contains the search text, else 0. */
public class ContainsFunction
  extends BuiltinFunction
{
  public ContainsFunction()
  {
    super("CONTAINS", 4, 2, 2);
  }
  
  @Override
  public Object evaluate(FunctionContext evalContext, Object[] args)
    throws Exception
  {
    if (!checkArgs(args, true)) {
      return null;
    }
    // A value that converts to null yields null here, and containsText then returns 0 for it.
    String text = ValueConverter.toStringValue(args[0], (String)null);
    String srchText = ValueConverter.toStringValue(args[1], (String)null);
    boolean caseSensitive = evalContext.isCaseSensitive();
    return containsText(text, srchText, caseSensitive) ? 1 : 0;
  }
  
  private static boolean containsText(String text, String srchText, boolean caseSensitive)
  {
    if (text == null) {
      return false;
    }
    if (!caseSensitive)
    {
      // Both the lower-case and the upper-case forms are tried; for example "Hello" and "ELL"
      // match through the lower-case forms "hello" and "ell".
      boolean isMatch = text.toLowerCase().contains(srchText.toLowerCase());
      isMatch = (isMatch) || (text.toUpperCase().contains(srchText.toUpperCase()));
      return isMatch;
    }
    return 
    
      text.contains(srchText);
  }
}
