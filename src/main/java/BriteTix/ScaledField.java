/*
 * Wraps a datum and its parent in a DataField, passing 7 as the constructor's third argument, and
 * lets callers set a level that is handed straight to applyLevel.
 */
package BriteTix;

public class ScaledField extends DataField
{
   //----------------------------------------------------------------------
   // Constructor
   //----------------------------------------------------------------------

   public ScaledField( Object aDatum, Object aParent  )
   {
      super( aDatum, aParent, 7 );
   }

   //----------------------------------------------------------------------
   // Public Methods
   //----------------------------------------------------------------------

   public void setLevel(int aF)
   {
      applyLevel(aF);
   }
}
