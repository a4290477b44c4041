package BriteTix;

/**
 A {@link BaseFunction} that returns the starting position of one
 expression (a character expression or binary expression) in another expression.
 */
 
 /*CHARINDEX ( substring, expressionToSearch [ , start_location ] )*/

public class CharIndexFunction extends BaseFunction
{
   public CharIndexFunction()
   {
      // Two or three arguments are accepted, matching CHARINDEX with an optional start location.
      super( "CHARINDEX", 4, 2, 3 );
   }

   /**
    {@inheritDoc}
    */
   @Override
   public Object evaluate( EvalContext aOpt, Object[] aArgs )
      throws Exception
   {
      checkArguments( aArgs );
      if ( isNull( aArgs[0] ) 
         || isNull( aArgs[1] ) )
      {
         return null;
      }
      // The second argument is the text searched in, the first is the text searched for.
      String source = ValueConverter.asString( aArgs[1], ( String )null );
      String target = ValueConverter.asString( aArgs[0], ( String )null );
      if ( source.length() == 0 
         || target.length() ==0 )
      {
         // An empty source or target returns -1 rather than null.
         return -1;
      }
      int offset = 0;
      if ( aArgs.length > 2)
      {
         // A negative or unparsable start becomes 0, for example "-3" or "x" give 0.
         offset = Math.max( StringUtil.toInt( ValueConverter.asString( aArgs[2],
            ( String )null ), 0 ), 0 );
        
         // A start equal to the length still searches; only a start beyond it returns -1.
         if ( offset > source.length() ) 
         {
            return -1;
         }
      }
      
      return TextSearch.indexOf( aOpt.getCollator(), source, target, 
         offset );
   }
}
