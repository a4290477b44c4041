/*
 * Implements HASHBYTES(algorithm, input). A null in either argument yields null, a string input is
 * turned into bytes with StringUtil.toBytes, and the lowercased algorithm name selects the digest
 * name passed to CriteriaHelper.hash.
 */
package BriteTix;

/**
 * Class to hold the definitions for the HASHBYTES function
 */
public class HashBytesFunction extends BaseFunction {
   public HashBytesFunction() {
      super("HASHBYTES", -3, 2, 2);
   }
   
   @Override
   public Object evaluate(EvalContext ctx, Object[] args) throws Exception
   {
      checkArguments(args); // Make sure types are correct
      if (isNull(args[0]) ||
          isNull(args[1]))
         return null;
      
      // Lowercasing makes the algorithm match ignore case, so 'SHA2_256' and 'sha2_256' both
      // select SHA-256.
      String algName = args[0].toString().toLowerCase();

      // Inputs that are neither strings nor byte arrays raise an error instead of being converted.
      if (!(args[1] instanceof String) && 
          !(args[1] instanceof byte[]))
      {
          throw FunctionErrors.create("Function",
                  FunctionErrors.message ("The parameter is not valid for function HASHBYTES. Only string or binary inputs are accepted."),
                  new Object[0]);
      }
      
      byte[] stringBytes = null;
      if (args[1] instanceof String)
      {
          stringBytes = StringUtil.toBytes((String)args[1]);
      }
      else if (args[1] instanceof byte[])
      {
          stringBytes = (byte[])args[1];
      }
      
      if (algName.equals("md5"))
      {
          return(CriteriaHelper.hash("MD5", stringBytes));
      }
      else if (algName.equals("sha1"))
      {
          return(CriteriaHelper.hash("SHA-1", stringBytes));
      }
      else if (algName.equals("sha2_256"))
      {
          return(CriteriaHelper.hash("SHA-256", stringBytes));
      }
      else if (algName.equals("sha2_512"))
      {
          return(CriteriaHelper.hash("SHA-512", stringBytes));
      }
      else if (algName.equals("sha3_224"))
      {
          return(CriteriaHelper.hash("SHA3-224", stringBytes));
      }
      else if (algName.equals("sha3_256"))
      {
          return(CriteriaHelper.hash("SHA3-256", stringBytes));
      }
      else if (algName.equals("sha3_384"))
      {
          return(CriteriaHelper.hash("SHA3-384", stringBytes));
      }
      else if (algName.equals("sha3_512"))
      {
          return(CriteriaHelper.hash("SHA3-512", stringBytes));
      }
      // An algorithm name outside the list, such as 'sha2_384', returns null rather than raising
      // an error.
      return(null);
   }
}
