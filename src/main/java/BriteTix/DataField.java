package BriteTix;

/**
 * A datum inside its parent, with the type code the subclass gives and a level set later.
 */
public class DataField
{
   private final Object datum;
   private final Object parent;
   private final int type;
   private int level;

   public DataField( Object aDatum, Object aParent, int aType )
   {
      datum = aDatum;
      parent = aParent;
      type = aType;
   }

   protected void applyLevel(int aLevel)
   {
      level = aLevel;
   }
}
